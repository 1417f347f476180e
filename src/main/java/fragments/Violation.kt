package fragments

import androidx.fragment.app.Fragment

/** Runtime error that carries the fragment it concerns. */
class Violation(@JvmField val fragment: Fragment, message: String?) : RuntimeException(message)
