package app.util

/** The app's colours under this package's name for them. */
typealias ThemeColors = app.theme.ThemeColors

/** The view and dialog helpers under this package's name for them. */
typealias ViewHelper = app.ui.ViewHelper
