package app.home

/** What the home page shows: Loading, Failed, Ready or NoShowcase (nothing to show). */
sealed interface HomeState

/** The sync and load gave no shelves, so the page has nothing to show. */
object NoShowcase : HomeState {
    override fun toString(): String = "NoShowcase"
}

/** The renewal banner's data, under the name the adapter and the ready state use. */
typealias RenewalBanner = Renewal
