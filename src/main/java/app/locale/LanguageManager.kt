package app.locale

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import java.util.Locale

/**
 * The app's language choice: the tag is kept in the "apex.locale" preferences under "tag" and
 * applied through AppCompat's per-app locales (ApexApp applies the saved one at start).
 */
object LanguageManager {
    @JvmField val languages: List<String> = listOf("en", "fr", "ar")
    val codes: List<String> get() = languages

    /** The language's own name for itself, e.g. "Français". */
    fun displayName(code: String): String {
        val locale = Locale.forLanguageTag(code)
        return locale.getDisplayName(locale).replaceFirstChar { it.titlecase(locale) }
    }

    /** The saved tag, else the device's language when the app offers it, else the first. */
    fun current(context: Context): String {
        val saved = context.getSharedPreferences("apex.locale", Context.MODE_PRIVATE).getString("tag", null)
        if (!saved.isNullOrBlank()) return saved
        val device = Locale.getDefault().language
        return if (device in languages) device else languages[0]
    }

    fun currentLanguage(context: Context): String = current(context)

    fun applyLanguage(context: Context, code: String) {
        context.getSharedPreferences("apex.locale", Context.MODE_PRIVATE).edit().putString("tag", code).apply()
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(code))
    }

    fun setLanguage(context: Context, code: String) = applyLanguage(context, code)
}
