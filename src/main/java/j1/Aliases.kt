package j1

// The Room class R8 shortened to this name.
typealias G_2 = androidx.room.SharedSQLiteStatement
