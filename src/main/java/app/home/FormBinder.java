/*
 * Collector callback whose kind picks its job. Kind 0 refreshes a HomeFragment's view model on
 * each value, and any other kind copies PrefillData into a LoginFragment's form. owner must be the
 * matching fragment, otherwise the cast throws.
 */
package app.home;

import android.text.Editable;
import android.widget.EditText;

import app.login.LoginFragment;

import app.login.PrefillData;

import D2.k_2;

import e3.g_2;

import e3.t_2;

import f3.b_2;

import J2.c_2;

import Q.u_2;

import Z2.l_2;

public final class FormBinder implements g_2 {
    public final int kind;
    public final u_2 owner;

    public FormBinder(int kind, u_2 owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object a(Object obj, c_2 continuationBase) {
        switch (this.kind) {
            case 0: {
                ((Number) obj).longValue();
                ((HomeFragment) this.owner).getViewModel().refresh();
                return k_2.a;
            }
            default: {
                PrefillData data = (PrefillData) obj;
                k_2 unit = k_2.a;
                // A null value leaves the form untouched.
                if (data != null) {
                    LoginFragment fragment = (LoginFragment) owner;
                    ((EditText) fragment.getForm().serverField).setText(data.server);
                    ((EditText) fragment.getForm().usernameField).setText(data.username);
                    ((EditText) fragment.getForm().passwordField).setText(data.password);
                    Editable editable = ((EditText) fragment.getForm().nameField).getText();
                    // A name the user already typed is kept. It is overwritten only when the text
                    // is null or l_2.o0 holds.
                    if (editable == null || l_2.o0(editable)) {
                        ((EditText) fragment.getForm().nameField).setText(data.name);
                    }
                    t_2 inputChange = fragment.getViewModel().inputChange;
                    // Runs after all fields are set and before onPrefillApplied.
                    inputChange.h(null, b_2.b);
                    fragment.onPrefillApplied();
                }
                return unit;
            }
        }
    }
}
