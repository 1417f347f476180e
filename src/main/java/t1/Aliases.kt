package t1

// The sqlite class R8 shortened to this name.
typealias h_2 = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration
