package app.runner

// The library types R8 shortened to these names in this package.
typealias i_2 = MutableList<androidx.work.impl.ExecutionListener>
typealias v_2 = java.util.concurrent.Future<*>
