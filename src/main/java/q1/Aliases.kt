package q1

// The AndroidX savedstate class R8 shortened to this name.
typealias d_2 = androidx.savedstate.SavedStateRegistryOwner
