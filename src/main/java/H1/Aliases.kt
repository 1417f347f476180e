package H1

// The WorkManager constraint tracker R8 shortened to this name.
typealias f = androidx.work.impl.constraints.trackers.ConstraintTracker<*>
