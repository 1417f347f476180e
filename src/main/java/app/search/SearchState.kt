package app.search

import app.model.ContentItem

/** State of the search screen. */
sealed interface SearchState

/** Fewer than 2 characters typed: nothing is searched. */
data object SearchIdle : SearchState

/** A search is running. */
data object SearchLoading : SearchState

/** The items matching [query]. */
data class SearchResults(val query: String, val items: List<ContentItem>) : SearchState
