/*
 * Binds the renewal row's views. inflate builds the layout unattached and passes the root to bind,
 * which finds each child by id.
 */
package app.binding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavex.tv.R

/** View binding of res/layout/renewal_note.xml: the renewal reminder row. */
class RenewalNoteBinding(
    @JvmField val root: LinearLayout,
    @JvmField val container: LinearLayout,
    @JvmField val message: TextView,
    @JvmField val button: Button,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RenewalNoteBinding {
            // The layout is inflated without attaching, then added by hand only when asked. A null
            // parent just skips the add.
            val root = inflater.inflate(R.layout.renewal_note, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout or the cast throws. A missing id fails the constructor's
         * non-null check.
         */
        @JvmStatic
        fun bind(root: View): RenewalNoteBinding = RenewalNoteBinding(
            root as LinearLayout,
            root.findViewById(R.id.renewalCard),
            root.findViewById(R.id.message),
            root.findViewById(R.id.button),
        )
    }
}
