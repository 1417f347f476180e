/*
 * Loaded home page; render hands banner, renewal and shelves to their adapters; renewal may be
 * null.
 */
package app.home

import app.model.Shelf

data class ReadyState(
    val banner: List<HomeItem>,
    val shelves: List<Shelf>,
    val renewal: RenewalBanner?
) : HomeState {

    override fun toString(): String = "Ready(banner=" + banner + ", shelves=" + shelves + ", renewal=" + renewal + ")"

}
