package C1

// The WorkManager class R8 shortened to this name.
typealias d_2 = androidx.work.impl.WorkLauncher
