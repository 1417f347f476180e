package r1

// The sqlite class R8 shortened to this name.
typealias c_2 = androidx.sqlite.SQLiteStatement
