/*
 * Application start-up that restores a saved language and fills ThemeColors once. It then applies
 * the playlist store's theme and installs BackendAddresses, in that order.
 */
package com.cytavex.tv;

import app.locale.LanguageManager;

import app.data2.PlaylistStore;

import kotlin.text.StringsKt;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cytavex.tv.data.backend.BackendAddresses;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.List;

import app.theme.ThemeColors;

import androidx.core.content.ContextCompat;

import androidx.core.os.LocaleListCompat;

public final class ApexApp extends Application {

    @Override public final void onCreate() {
        super.onCreate();
        List languages = LanguageManager.languages;

        // Apply a previously saved language tag before any UI is built.
        SharedPreferences sharedPreferences = getSharedPreferences("apex.locale", Context.MODE_PRIVATE);
        String tag = null;
        String string = sharedPreferences.getString("tag", null);
        // A missing or blank string leaves tag null so setApplicationLocales is not
        // called.
        if (string != null && !StringsKt.isBlank(string)) {
            tag = string;
        }
        if (tag != null) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(tag));
        }

        // Resolve the shared colour values once.
        if (!ThemeColors.loaded) {
            ThemeColors.accentColor = ContextCompat.getColor(this, 2131099713);
            ThemeColors.panelColor = ContextCompat.getColor(this, 2131099747);
            ThemeColors.panelColorDark = ContextCompat.getColor(this, 2131099748);
            ThemeColors.panelColorLight = ContextCompat.getColor(this, 2131099749);
            ThemeColors.accentColorDark = ContextCompat.getColor(this, 2131099714);
            ThemeColors.backgroundColor = ContextCompat.getColor(this, 2131099682);
            ThemeColors.favouriteActive = ContextCompat.getColor(this, 2131099673);
            ThemeColors.favouriteInactive = ContextCompat.getColor(this, 2131099731);
            ThemeColors.mutedTextColor = ContextCompat.getColor(this, 2131099727);
            ThemeColors.textColor = ContextCompat.getColor(this, 2131099707);
        }

        // Runs after the colour block and before BackendAddresses.install.
        new PlaylistStore(this).applyActiveTheme();

        BackendAddresses.Companion.install(this);
    }
}
