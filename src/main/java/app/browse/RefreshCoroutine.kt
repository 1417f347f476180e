/*
 * Refresh suspend entry point on CategoryViewModel; it only reloads the sections.
 */
package app.browse

internal suspend fun CategoryViewModel.refreshCoroutine() { loadSections() }
