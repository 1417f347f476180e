package app.data.db

import androidx.sqlite.SQLiteStatement

/** Binds [value] at [index]: bindText with the value first, as these readers call it. */
internal fun SQLiteStatement.bindText(value: String, index: Int) = bindText(index, value)
