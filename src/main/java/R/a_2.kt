package R

import androidx.fragment.app.Fragment as u_2

/** Runtime error that carries the fragment it concerns. */
class a_2(@JvmField val fragment: u_2, message: String?) : RuntimeException(message)
