package Q

// The AndroidX Fragment class R8 shortened to this name.
typealias u_2 = androidx.fragment.app.Fragment
