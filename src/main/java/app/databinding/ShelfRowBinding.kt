/*
 * Binds a shelf row: the header row with title, count and indicator, plus the card list beneath
 * it. inflate creates the layout unattached, adds it only on request, and hands the root to bind.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavex.tv.R

/** View binding of res/layout/shelf_row.xml: a shelf's header row and its horizontal cards. */
class ShelfRowBinding(
    @JvmField val root: LinearLayout,
    @JvmField val row: LinearLayout,
    @JvmField val title: TextView,
    @JvmField val count: TextView,
    @JvmField val indicator: ImageView,
    @JvmField val recycler: RecyclerView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ShelfRowBinding {
            // The parent only supplies layout parameters unless attachToParent is true. A null
            // parent skips the add.
            val root = inflater.inflate(R.layout.shelf_row, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Each field is looked up by id under the root. A missing id fails the constructor's
         * non-null check, and the root must be a LinearLayout.
         */
        @JvmStatic
        fun bind(root: View): ShelfRowBinding = ShelfRowBinding(
            root as LinearLayout,
            root.findViewById(R.id.row),
            root.findViewById(R.id.title),
            root.findViewById(R.id.count),
            root.findViewById(R.id.indicator),
            root.findViewById(R.id.recycler),
        )
    }
}
