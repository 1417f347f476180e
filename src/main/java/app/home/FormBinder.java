/*
 * Collector callback whose kind picks its job. Kind 0 refreshes a HomeFragment's view model on
 * each value, and any other kind copies PrefillData into a LoginFragment's form. owner must be the
 * matching fragment, otherwise the cast throws.
 */
package app.home;

import android.text.Editable;

import app.login.LoginFragment;

import app.login.PrefillData;

import androidx.fragment.app.Fragment;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.text.StringsKt;

import kotlinx.coroutines.flow.FlowCollector;

public final class FormBinder implements FlowCollector<Object> {
    public final int kind;
    public final Fragment owner;

    public FormBinder(int kind, Fragment owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object emit(Object obj, Continuation<? super Unit> continuation) {
        switch (this.kind) {
            case 0: {
                ((Number) obj).longValue();
                ((HomeFragment) this.owner).getViewModel().refresh();
                return Unit.INSTANCE;
            }
            default: {
                PrefillData data = (PrefillData) obj;
                Unit unit = Unit.INSTANCE;
                // A null value leaves the form untouched.
                if (data != null) {
                    LoginFragment fragment = (LoginFragment) owner;
                    fragment.form().inputServer.setText(data.getServer());
                    fragment.form().inputUsername.setText(data.getUsername());
                    fragment.form().inputPassword.setText(data.getPassword());
                    Editable editable = fragment.form().inputName.getText();
                    // A name the user already typed is kept. It is overwritten only when the text
                    // is null or blank.
                    if (editable == null || StringsKt.isBlank(editable)) {
                        fragment.form().inputName.setText(data.getName());
                    }
                    // Runs after all fields are set and before onPrefillApplied.
                    fragment.getViewModel().getMutablePrefill().setValue(null);
                    fragment.onPrefillApplied();
                }
                return unit;
            }
        }
    }
}
