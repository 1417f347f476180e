package sqlite

/** The app.data.db readers' name for the sqlite driver connection. */
typealias SqlConnection = androidx.sqlite.SQLiteConnection
