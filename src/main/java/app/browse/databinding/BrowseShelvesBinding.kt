/*
 * Inflates the shelves screen and binds its root, title and shelf list. The view is attached to
 * the parent only on request.
 */
package app.browse.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavex.tv.R

/** View binding of res/layout/browse_shelves.xml (the per-type shelves screen). */
class BrowseShelvesBinding(
    @JvmField val root: LinearLayout,
    @JvmField val title: TextView,
    @JvmField val shelfList: RecyclerView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): BrowseShelvesBinding {
            val view = inflater.inflate(R.layout.browse_shelves, parent, false)
            // If attachToParent is true, a null parent throws NullPointerException through the !!
            // operator.
            if (attachToParent) parent!!.addView(view)
            return BrowseShelvesBinding(
                view as LinearLayout,
                view.findViewById(R.id.shelves_title),
                view.findViewById(R.id.shelf_list),
            )
        }
    }
}
