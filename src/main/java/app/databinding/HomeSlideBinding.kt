/*
 * Binds one carousel slide. inflate builds the layout unattached, adds it to the parent only when
 * asked, and hands the root to bind, which looks up the picture, backdrop, favourite mark, texts,
 * button and indicator row by id.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavex.tv.R

/** View binding of res/layout/home_slide.xml: one banner slide of the home carousel. */
class HomeSlideBinding(
    @JvmField val root: FrameLayout,
    @JvmField val frame: FrameLayout,
    @JvmField val picture: ImageView,
    @JvmField val backdrop: ImageView,
    @JvmField val favourite: ImageView,
    @JvmField val headline: TextView,
    @JvmField val line: TextView,
    @JvmField val button: Button,
    @JvmField val indicators: LinearLayout,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HomeSlideBinding {
            val root = inflater.inflate(R.layout.home_slide, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root is passed twice, so root and frame are the same FrameLayout. The root must be a
         * FrameLayout or the cast throws.
         */
        @JvmStatic
        fun bind(root: View): HomeSlideBinding = HomeSlideBinding(
            root as FrameLayout,
            root,
            root.findViewById(R.id.picture),
            root.findViewById(R.id.backdrop),
            root.findViewById(R.id.favourite),
            root.findViewById(R.id.headline),
            root.findViewById(R.id.line),
            root.findViewById(R.id.button),
            root.findViewById(R.id.indicators),
        )
    }
}
