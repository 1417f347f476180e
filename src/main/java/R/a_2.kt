package R

import Q.u_2

/** Runtime error that carries the fragment it concerns. */
class a_2(@JvmField val fragment: u_2, message: String?) : RuntimeException(message)
