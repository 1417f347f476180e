package B1

// The WorkManager classes R8 shortened to these names.
typealias p_2 = androidx.work.impl.WorkContinuationImpl
typealias t_2 = androidx.work.impl.WorkManagerImpl
