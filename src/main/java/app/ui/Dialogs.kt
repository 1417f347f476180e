package app.ui

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBindings
import app.theme.ThemeColors
import com.cytavex.tv.R

/** A dialog builder on the fragment's context, in the app's dark alert style. */
fun alertBuilder(fragment: Fragment): AlertDialog.Builder =
    AlertDialog.Builder(fragment.requireContext(), R.style.Theme_AppCompat_Dialog_Alert)

/** Creates, styles and shows the builder's dialog. */
fun showDialog(builder: AlertDialog.Builder): AlertDialog {
    val dialog = builder.create()
    styleDialog(dialog, null)
    dialog.show()
    return dialog
}

/** Paints the dialog with the theme colours once shown; [focus], when given, takes the focus. */
fun styleDialog(dialog: AlertDialog, focus: View?) {
    dialog.window?.setBackgroundDrawable(ColorDrawable(ThemeColors.surface))
    dialog.setOnShowListener {
        for (which in intArrayOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL)) {
            dialog.getButton(which)?.setTextColor(ThemeColors.accent)
        }
        focus?.requestFocus()
    }
}

/** A single-choice list titled [title]; picking row i calls [onChosen] with i and closes it. */
fun showChoiceDialog(fragment: Fragment, @StringRes title: Int, labels: List<String>, checked: Int, onChosen: (Int) -> Any?): AlertDialog {
    val builder = alertBuilder(fragment)
        .setTitle(title)
        .setSingleChoiceItems(labels.toTypedArray(), checked) { dialog, which ->
            dialog.dismiss()
            onChosen(which)
        }
        .setNegativeButton(R.string.cancel, null)
    return showDialog(builder)
}

/** The same helpers under the names the callers use. */
object ViewHelper {
    @JvmStatic fun alertBuilder(fragment: Fragment): AlertDialog.Builder = app.ui.alertBuilder(fragment)
    @JvmStatic fun dialogBuilder(fragment: Fragment): AlertDialog.Builder = app.ui.alertBuilder(fragment)
    @JvmStatic fun showDialog(builder: AlertDialog.Builder): AlertDialog = app.ui.showDialog(builder)
    @JvmStatic fun show(builder: AlertDialog.Builder): AlertDialog = app.ui.showDialog(builder)
    @JvmStatic fun styleDialog(dialog: AlertDialog, focus: View?) = app.ui.styleDialog(dialog, focus)
    @JvmStatic fun showChoiceDialog(fragment: Fragment, @StringRes title: Int, labels: List<String>, checked: Int, onChosen: (Int) -> Any?): AlertDialog =
        app.ui.showChoiceDialog(fragment, title, labels, checked, onChosen)
    @JvmStatic fun findChildViewById(root: View, id: Int): View? = ViewBindings.findChildViewById(root, id)
}
