/*
 * Runs a showcase greeting's tap action when a dialog button is pressed, using the fragment,
 * greeting and parameters captured at construction.
 */
package app.home;

import android.content.DialogInterface;

import showcase.ShowcaseFragment;

import com.cytavex.tv.data.backend.Greeting;

import app.util.AppUtils;

import androidx.fragment.app.Fragment;

import java.util.Map;

public final class TapDialogListener implements DialogInterface.OnClickListener {
    public final ShowcaseFragment fragment;
    public final Greeting greeting;
    public final Map params;

    public TapDialogListener(ShowcaseFragment fragment, Greeting greeting, Map params) {
        this.fragment = fragment;
        this.greeting = greeting;
        this.params = params;
    }

    @Override

    public final void onClick(DialogInterface dialog, int which) {
        Fragment owner = this.fragment;

        // Nothing happens when the fragment is not added, and the dialog and button index are never
        // read.
        if (owner.isAdded()) {
            Greeting shown = this.greeting;
            AppUtils.handleTap(owner, shown.getTap(), shown.getAim(), params);
        }
    }
}
