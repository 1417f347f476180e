/*
 * Holds a log tag made with WorkManager's tag prefix and the three file-name suffixes "-journal",
 * "-shm" and "-wal".
 */
package app.runner

abstract class DbPathHelper {
    companion object {
        @JvmField
        val TAG: String = androidx.work.Logger.tagWithPrefix("WrkDbPathHelper")

        @JvmField
        val SUFFIXES: Array<String> = arrayOf("-journal", "-shm", "-wal")
    }
}
