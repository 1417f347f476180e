/*
 * Inflates the home page and binds its header text and list. inflate attaches the view only on
 * request and then delegates to bind.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavex.tv.R

/** View binding of res/layout/home.xml: the home page's status header and its list. */
class HomeBinding(
    @JvmField val root: LinearLayout,
    @JvmField val header: TextView,
    @JvmField val recycler: RecyclerView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean = false): HomeBinding {
            val root = inflater.inflate(R.layout.home, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout. A header or recycler id missing from the layout fails
         * the constructor's non-null check.
         */
        @JvmStatic
        fun bind(root: View): HomeBinding =
            HomeBinding(root as LinearLayout, root.findViewById(R.id.header), root.findViewById(R.id.recycler))
    }
}
