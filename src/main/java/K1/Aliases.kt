package K1

// The WorkManager class R8 shortened to this name.
typealias t_2 = androidx.work.ListenableWorker
