package app.events

/** The player callback under the name the engines use. */
typealias PlayerListener = app.ui.PlayerCallback
