package app.xtream.request

/** Mutable extras that start as a copy of another CreationExtras (empty by default): androidx's own class. */
typealias DefaultRequestExtras = androidx.lifecycle.viewmodel.MutableCreationExtras
