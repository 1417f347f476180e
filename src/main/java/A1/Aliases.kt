package A1

// The WorkManager class R8 shortened to this name.
typealias v_2 = androidx.work.WorkRequest
