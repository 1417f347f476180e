package J1

import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.ui.ViewHelper

/** The view and dialog helpers under the short names R8 gave them. */
object f {
    @JvmStatic fun q(root: View, id: Int): View? = ViewHelper.findChildViewById(root, id)
    @JvmStatic fun dialogBuilder(fragment: Fragment): AlertDialog.Builder = ViewHelper.dialogBuilder(fragment)
    @JvmStatic fun showDialog(builder: AlertDialog.Builder): AlertDialog = ViewHelper.showDialog(builder)
}
