/*
 * Inflates the favourites screen and wraps its root frame, empty-state text and list in one
 * binding.
 */
package app.bindings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavex.tv.R

/** View binding of res/layout/favourites.xml (the favourites screen). */
class FavouritesBinding(
    @JvmField val frame: FrameLayout,
    @JvmField val detail: TextView,
    @JvmField val content: RecyclerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?): FavouritesBinding {
            // The parent only supplies layout parameters. The view is never attached here, so the
            // caller must add it.
            val view = inflater.inflate(R.layout.favourites, parent, false)
            return FavouritesBinding(
                view as FrameLayout,
                view.findViewById(R.id.favourites_empty),
                view.findViewById(R.id.favourites_list),
            )
        }
    }
}
