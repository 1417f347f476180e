/*
 * Holds the views of the pairing dialog and builds them from its layout. inflate inflates without
 * attaching, adds the view to the parent itself when asked, and then passes it to bind. bind looks
 * up each child by id and fails with the missing view's resource name.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.cytavex.tv.R

/** View binding for dialog_pairing.xml. */
class DialogPairingBinding(
    @JvmField val root: LinearLayout,
    @JvmField val title: TextView,
    @JvmField val subtitle: TextView,
    @JvmField val qrImage: ImageView,
    @JvmField val hint: TextView,
    @JvmField val code: TextView,
    @JvmField val note: TextView,
    @JvmField val progress: ProgressBar,
    @JvmField val status: TextView,
    @JvmField val btnRetry: Button,
    @JvmField val btnCancel: Button,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogPairingBinding {
            // Inflates with attach set to false, so the returned view is always the layout root.
            // If attachToParent is true but the parent is null, the view is left unattached
            // without an error.
            val view = inflater.inflate(R.layout.dialog_pairing, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): DialogPairingBinding {
            // T is inferred from the constructor parameter each call fills. A view of another
            // class under that id fails with a ClassCastException at that argument.
            fun <T : View> find(id: Int): T =
                ViewBindings.findChildViewById<T>(view, id) ?: throw FragmentLoginBinding.missing(view, id)
            // The arguments must follow the constructor's parameter order. The root cast fails
            // unless the layout's root is a LinearLayout.
            return DialogPairingBinding(
                view as LinearLayout,
                find(R.id.title),
                find(R.id.subtitle),
                find(R.id.qrImage),
                find(R.id.hint),
                find(R.id.code),
                find(R.id.note),
                find(R.id.progress),
                find(R.id.status),
                find(R.id.btnRetry),
                find(R.id.btnCancel),
            )
        }
    }
}
