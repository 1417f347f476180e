package app.home

import app.data2.ShowcaseCache

/** Collects the showcase flow for the banner binder. */
suspend fun observeBannerSuspend(fragment: HomeFragment) {
    // The flow lives on the shared ShowcaseCache, not on this fragment.
    val versionFlow = ShowcaseCache.showcaseVersionFlow
    val binder = FormBinder(0, fragment)
    val ref = kotlin.jvm.internal.m_2()
    versionFlow.b(F1.k_2(ref, 1, binder))
}
