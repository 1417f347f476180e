package app.catalog

/** The watch-history shelves screen under this package's name for it. */
typealias CatalogFragment = app.shelves.ShelvesFragment
