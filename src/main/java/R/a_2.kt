package R

import androidx.fragment.app.Fragment

/** Runtime error that carries the fragment it concerns. */
class a_2(@JvmField val fragment: Fragment, message: String?) : RuntimeException(message)
