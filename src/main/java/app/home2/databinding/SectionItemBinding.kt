package app.home2.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavex.tv.R

/** View binding of res/layout/section_item.xml: one entry of the shell's side navigation. */
class SectionItemBinding(
    @JvmField val root: LinearLayout,
    @JvmField val icon: ImageView,
    @JvmField val title: TextView,
) {
    companion object {
        @JvmStatic
        fun bind(root: View): SectionItemBinding =
            SectionItemBinding(root as LinearLayout, root.findViewById(R.id.icon), root.findViewById(R.id.title))
    }
}
