package L1

// The WorkManager future class R8 shortened to this name.
typealias k_2 = androidx.work.impl.utils.futures.SettableFuture<*>
