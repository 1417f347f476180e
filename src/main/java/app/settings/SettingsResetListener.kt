/*
 * Dialog confirmation handler: kind 0 wipes the playlist preferences, restores the built-in theme
 * colours and signs out, and any other kind empties saved resume progress and shows a toast.
 */
package app.settings

import android.content.DialogInterface
import app.data2.PlaylistStore
import app.theme.ThemeColors
import com.cytavex.tv.R
import com.cytavex.tv.data.backend.ApexBackend
import com.cytavex.tv.ui.MainActivity
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class SettingsResetListener(
    private val host: SettingsFragment,
    private val kind: Int
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val ctx = host.requireContext()
                ApexBackend()
                OkHttpClient.Builder()
                    .connectTimeout(8L, TimeUnit.SECONDS)
                    .readTimeout(45L, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build()
                // clear() removes every key in the playlist store's preferences, the active_id
                // entry included, before sign-out.
                PlaylistStore(ctx).prefs.edit().clear().apply()
                // These fixed ARGB ints overwrite the shared ThemeColors values, and customTheme
                // is reset to false with them.
                ThemeColors.background = -16777216
                ThemeColors.surface = -16051952
                ThemeColors.surfaceVariant = -15458789
                ThemeColors.card = -14997467
                ThemeColors.cardFocused = -14734295
                ThemeColors.accentDark = -12612740
                ThemeColors.accent = -8797757
                ThemeColors.textPrimary = -459525
                ThemeColors.textSecondary = -8481135
                ThemeColors.divider = -11640740
                ThemeColors.customTheme = false
                // Pops the settings screen off the back stack, then signs out only if the host
                // activity is a MainActivity; any other activity only gets the pop.
                host.parentFragmentManager.popBackStack()
                when (val activity = host.activity) {
                    is MainActivity -> activity.signOut()
                }
            }
            else -> {
                val cache = host.resumeStore
                // saveProgress drops the in-memory copy along with the stored one, so no stale
                // value is served from memory.
                cache.saveProgress(emptyList())
                host.showToast(R.string.settings_clear_cache_done)
            }
        }
    }
}
