package app.browse

import app.model.Shelf

/**
 * State of a shelves screen: loading, nothing to show, the shelves, or a failure ([FailedResult]).
 * The favourites screen names the same states EmptyShelves and ShelvesLoaded.
 */
sealed interface CategoryScreenState {
    data object Loading : CategoryScreenState
    data object Empty : CategoryScreenState
    data class Success(val shelves: List<Shelf>) : CategoryScreenState
}

typealias ShelvesState = CategoryScreenState
