package app.home

import com.cytavex.tv.data.backend.Slide

data class ReadyState(
    val banner: ArrayList<Slide>,
    val shelves: F2.c_2,
    val renewal: RenewalBanner?
) : HomeState {

    /**
     * All three fields are printed, and a null renewal prints as null.
     */
    override fun toString(): String = "Ready(banner=" + banner + ", shelves=" + shelves + ", renewal=" + renewal + ")"

}
