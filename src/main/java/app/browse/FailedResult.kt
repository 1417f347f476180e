/*
 * Failure state for the shelves screen, with an optional message.
 */
package app.browse

data class FailedResult(val message: String? = null) : ShelvesState
