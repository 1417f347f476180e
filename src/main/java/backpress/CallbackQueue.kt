package backpress

import java.util.concurrent.Executor

/**
 * Holds a lock, a pending list and a flag telling whether work is scheduled.
 */
class CallbackQueue(
    executor: Executor,
    callback: QueueCallback
) {

    /**
     * One monitor for both the pending queue and the scheduled flag.
     */
    val lock = Any()
    val queue = ArrayList<Any>()
    var scheduled = false
}

/** Run by [CallbackQueue] on its executor. */
typealias QueueCallback = () -> Unit
