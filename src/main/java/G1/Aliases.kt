package G1

// The WorkManager constraint listener R8 shortened to this name.
typealias c_2 = androidx.work.impl.constraints.ConstraintListener<Any?>
