package y3

// The Okio class R8 shortened to this name.
typealias t_2 = okio.BufferedSource
