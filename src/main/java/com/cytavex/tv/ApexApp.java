/*
 * Application start-up that restores a saved language and fills ThemeColors once. It then applies
 * the playlist store's theme and installs BackendAddresses, in that order.
 */
package com.cytavex.tv;

import locale.LanguageManager;

import app.data2.PlaylistStore;

import Z2.l_2;

import android.app.Application;
import android.content.SharedPreferences;

import com.cytavex.tv.data.backend.BackendAddresses;

import i.n_2;

import java.util.List;

import theme.ThemeColors;

import u.b_2;

import z.e_2;

public final class ApexApp extends Application {

    @Override public final void onCreate() {
        super.onCreate();
        List languages = LanguageManager.languages;

        // Apply a previously saved language tag before any UI is built.
        SharedPreferences sharedPreferences = getSharedPreferences("apex.locale", 0);
        String tag = null;
        String string = sharedPreferences.getString("tag", null);
        // A missing string, or one for which l_2.o0 is true, leaves tag null so n_2.j is not
        // called.
        if (string != null && !l_2.o0(string)) {
            tag = string;
        }
        if (tag != null) {
            n_2.j(e_2.a(tag));
        }

        // Resolve the shared colour values once.
        if (!ThemeColors.loaded) {
            ThemeColors.accentColor = b_2.a(this, 2131099713);
            ThemeColors.panelColor = b_2.a(this, 2131099747);
            ThemeColors.panelColorDark = b_2.a(this, 2131099748);
            ThemeColors.panelColorLight = b_2.a(this, 2131099749);
            ThemeColors.accentColorDark = b_2.a(this, 2131099714);
            ThemeColors.backgroundColor = b_2.a(this, 2131099682);
            ThemeColors.favouriteActive = b_2.a(this, 2131099673);
            ThemeColors.favouriteInactive = b_2.a(this, 2131099731);
            ThemeColors.mutedTextColor = b_2.a(this, 2131099727);
            ThemeColors.textColor = b_2.a(this, 2131099707);
        }

        // Runs after the colour block and before BackendAddresses.install.
        new PlaylistStore(this).applyTheme();

        BackendAddresses.Companion.install(this);
    }
}
