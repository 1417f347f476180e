package app.home2

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.cytavex.tv.R

/** The shell's side-navigation sections, in the order they are listed. */
enum class HomeSection(@StringRes val titleRes: Int, @DrawableRes val iconRes: Int) {
    HOME(R.string.home_section_home, R.drawable.ic_section_home),
    LIVE(R.string.home_section_live, R.drawable.ic_section_live),
    MOVIES(R.string.home_section_movies, R.drawable.ic_section_movies),
    SERIES(R.string.home_section_series, R.drawable.ic_section_series),
    FAVORITES(R.string.home_section_favorites, R.drawable.ic_section_favorites),
}
