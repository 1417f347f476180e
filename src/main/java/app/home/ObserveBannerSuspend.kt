package app.home

import app.data2.ShowcaseCache
import kotlinx.coroutines.flow.drop

/** Collects the showcase flow for the banner binder. */
suspend fun observeBannerSuspend(fragment: HomeFragment) {
    // The flow lives on the shared ShowcaseCache, not on this fragment.
    val versionFlow = ShowcaseCache.versionFlow
    val binder = FormBinder(0, fragment)
    // The current version is skipped: only a bump after the page was shown refreshes it.
    versionFlow.drop(1).collect(binder)
}
