/*
 * Binds the login screen: a FrameLayout root holding a language label and an included form, whose
 * own views LoginFormBinding binds. Its missing helper builds the exception that
 * DialogPairingBinding and LoginFormBinding also throw when a required child is absent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.cytavex.tv.R

/** View binding for fragment_login.xml: the language label and the included login form. */
class FragmentLoginBinding(
    @JvmField val root: FrameLayout,
    @JvmField val form: LoginFormBinding,
    @JvmField val language: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentLoginBinding {
            // Inflates unattached, so bind always receives the layout root; the binding attaches
            // it itself when asked.
            val view = inflater.inflate(R.layout.fragment_login, parent, false)
            if (attachToParent) parent?.addView(view)
            return bind(view)
        }

        @JvmStatic
        fun bind(view: View): FragmentLoginBinding {
            // The form is found as a plain View and passed to LoginFormBinding.bind, which then
            // requires it to be a LinearLayout.
            val form = ViewBindings.findChildViewById<View>(view, R.id.form) ?: throw missing(view, R.id.form)
            val language = ViewBindings.findChildViewById<TextView>(view, R.id.language) ?: throw missing(view, R.id.language)
            return FragmentLoginBinding(view as FrameLayout, LoginFormBinding.bind(form), language)
        }

        /**
         * Only builds the exception; the callers throw it. The message names the id by its full
         * resource name from getResourceName.
         */
        internal fun missing(view: View, id: Int) =
            NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
    }
}
