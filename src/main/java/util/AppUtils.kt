package util

/** The app's helpers under this package's name for them. */
typealias AppUtils = app.web.AppUtils
