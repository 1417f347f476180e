package app.browse

import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import app.login.LoginFragment

/**
 * Button of a dialog; kind 3 (the playlists dialog's "add" button) closes the dialog and opens the
 * login form in "adding" mode over the current screen.
 */
class DialogButtonListener(private val kind: Int, private val dialog: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            else -> {
                val activity = dialog.requireActivity()
                dialog.dismiss()
                activity.supportFragmentManager.beginTransaction()
                    .setReorderingAllowed(true)
                    .add(2131362177, LoginFragment().apply { arguments = bundleOf("adding" to true) })
                    .addToBackStack("login")
                    .commit()
            }
        }
    }
}
