package app.shelves

import app.browse.CategoryScreenState

/** The favourites screen's names for the shared shelves screen states. */
typealias EmptyShelves = CategoryScreenState.Empty
typealias ShelvesLoaded = CategoryScreenState.Success
