package locale

/** The language settings under this package's name for them. */
typealias LanguageManager = app.locale.LanguageManager
