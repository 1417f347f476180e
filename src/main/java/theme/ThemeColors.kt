package theme

/** The app's colours under this package's name for them. */
typealias ThemeColors = app.theme.ThemeColors
