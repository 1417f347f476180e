/*
 * Binds the login form's four inputs, progress bar, error text and three buttons from a view that
 * is already inflated. It has no inflate because FragmentLoginBinding.bind passes it the included
 * form view. Each lookup throws the NullPointerException from FragmentLoginBinding.missing when an
 * id is absent.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.cytavex.tv.R

/** View binding for login_form.xml, included in fragment_login.xml as "form". */
class LoginFormBinding(
    @JvmField val root: LinearLayout,
    @JvmField val inputName: EditText,
    @JvmField val inputUsername: EditText,
    @JvmField val inputPassword: EditText,
    @JvmField val inputServer: EditText,
    @JvmField val progress: ProgressBar,
    @JvmField val error: TextView,
    @JvmField val btnLogin: Button,
    @JvmField val btnPair: Button,
    @JvmField val btnAltLoginPairTv: Button,
) {
    companion object {
        @JvmStatic
        fun bind(view: View): LoginFormBinding {
            // T is inferred from the parameter each call fills, so a view of another class under
            // that id fails with a ClassCastException.
            fun <T : View> find(id: Int): T =
                ViewBindings.findChildViewById<T>(view, id) ?: throw FragmentLoginBinding.missing(view, id)
            // The arguments must follow the constructor's parameter order. The root cast requires
            // the form's root to be a LinearLayout.
            return LoginFormBinding(
                view as LinearLayout,
                find(R.id.inputName),
                find(R.id.inputUsername),
                find(R.id.inputPassword),
                find(R.id.inputServer),
                find(R.id.progress),
                find(R.id.error),
                find(R.id.btnLogin),
                find(R.id.btnPair),
                find(R.id.btnAltLoginPairTv),
            )
        }
    }
}
