/*
 * Implements a no-argument function whose invoke picks one action by id and runs it against
 * receiver, which must be the type that branch casts to. Ids 0 and 1 both re-evaluate enabled
 * callbacks on an OnBackPressedDispatcher. Ids 2 through 8 act on a SettingsFragment: refreshing
 * sections, offering engine and language choice dialogs, calling promptPin, or showing
 * confirmation dialogs. Any other id shuts down a RoomDatabase. Dialog branches pass what happens
 * after the user answers to ActionCallback, PinInputCallback or SettingsResetListener objects, and
 * BuilderParams lets a branch set a dialog message through the builder.
 */
package backpress

import android.content.Context
import android.os.Build
import androidx.lifecycle.lifecycleScope
import androidx.room.RoomDatabase
import app.locale.LanguageManager
import app.login.ActionCallback
import app.player.PlaybackEngine
import app.settings.PinInputCallback
import app.settings.RefreshCoroutine
import app.settings.SettingsActions
import app.settings.SettingsFragment
import app.settings.SettingsResetListener
import app.ui.alertBuilder
import app.ui.showChoiceDialog
import app.ui.showDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Bound function reference; [id] selects which action [invoke] runs on the bound receiver.
 */
class ActionFunction(
    arity: Int,
    val receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val id: Int
) : () -> Unit {

    /**
     * A receiver of the wrong type for the id fails with ClassCastException at the cast.
     */
    override fun invoke() {
        when (id) {
            0 -> (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
            1 -> (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
            2 -> {
                val fragment = receiver as SettingsFragment
                // refreshing is set before launching, so repeated taps while a refresh runs start
                // nothing new.
                if (!fragment.refreshing) {
                    fragment.refreshing = true
                    fragment.populateSections()
                    fragment.viewLifecycleOwner.lifecycleScope.launch(block = RefreshCoroutine(fragment, null))
                }
            }
            3 -> {
                val fragment = receiver as SettingsFragment
                // The null entry comes first, then ExoPlayer, and mpv only on API 26 (O) or later,
                // so the list holds two or three entries.
                val engines = buildList<Pair<PlaybackEngine?, String>> {
                    add(Pair(null, fragment.getString(2131755198)))
                    add(Pair(PlaybackEngine.EXO, "ExoPlayer"))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        add(Pair(PlaybackEngine.MPV, "mpv"))
                    }
                }
                val saved = fragment.requireContext()
                    .getSharedPreferences("apex.playback", Context.MODE_PRIVATE)
                    .getString("engine", null)
                // A saved name that matches no PlaybackEngine entry also gives null, so the null
                // entry becomes the checked one then.
                val current = if (saved != null) {
                    PlaybackEngine.entries.firstOrNull { it.name == saved }
                } else {
                    null
                }
                val labels = engines.map { it.second }
                // This is -1 when current is MPV on a device below O, since that pair was never
                // added.
                val checked = engines.indexOfFirst { it.first == current }
                showChoiceDialog(fragment, 2131755197, labels, checked, ActionCallback(fragment, 7, engines))
            }
            4 -> {
                val fragment = receiver as SettingsFragment
                if (fragment.preferences.hasPin()) {
                    fragment.promptPin(2131755203, false, PinInputCallback(fragment, 1))
                } else {
                    fragment.promptPin(2131755205, false, PinInputCallback(fragment, 2))
                }
            }
            5 -> {
                val fragment = receiver as SettingsFragment
                val action = SettingsActions(fragment, 1)
                // The PIN gate applies only when hide_adult is true and a PIN exists. For example,
                // with hide_adult false the action runs at once even though a PIN is set.
                if (fragment.preferences.prefs.getBoolean("hide_adult", false) && fragment.preferences.hasPin()) {
                    fragment.promptPin(2131755203, false, ActionCallback(fragment, 8, action))
                } else {
                    action.invoke()
                }
            }
            6 -> {
                val fragment = receiver as SettingsFragment
                val builder = alertBuilder(fragment)
                val params = builder.params
                // Setting message through params also calls setMessage on the builder, which is
                // what puts the text on the dialog.
                params.message = params.context.getText(2131755196)
                // The negative button has no listener, so pressing it only dismisses the dialog.
                val dialog = builder.setPositiveButton(2131755056, SettingsResetListener(fragment, 1))
                    .setNegativeButton(2131755037, null)
                showDialog(dialog)
            }
            7 -> {
                val fragment = receiver as SettingsFragment
                val codes = LanguageManager.codes
                val labels = codes.map { LanguageManager.displayName(it) }
                showChoiceDialog(
                    fragment,
                    2131755200,
                    labels,
                    codes.indexOf(LanguageManager.current(fragment.requireContext())),
                    ActionCallback(fragment, 6, codes)
                )
            }
            8 -> {
                val fragment = receiver as SettingsFragment
                val builder = alertBuilder(fragment)
                val params = builder.params
                params.message = params.context.getText(2131755209)
                val dialog = builder.setPositiveButton(2131755056, SettingsResetListener(fragment, 0))
                    .setNegativeButton(2131755037, null)
                showDialog(dialog)
            }
            else -> {
                // Every id outside 0–8 lands here and expects a RoomDatabase receiver.
                val database = receiver as RoomDatabase
                val scope = database.getCoroutineScope()
                // A scope without a Job cannot be cancelled, so this throws instead of leaving the
                // database's coroutines running.
                val job = scope.coroutineContext[Job]
                    ?: throw IllegalStateException(
                        "Scope cannot be cancelled because it does not have a job: $scope"
                    )
                // Cancelling comes before close(), so the scope's coroutines are stopped before
                // the database shuts down.
                job.cancel(null)
                // The multi-instance invalidation client and the connection pool are shut down
                // through close(), the only public way to reach them.
                database.close()
            }
        }
    }
}

/** The builder's context and message, as on the builder's own params; setting message sets it on the builder. */
private class BuilderParams(private val builder: androidx.appcompat.app.AlertDialog.Builder) {
    val context: android.content.Context get() = builder.context
    var message: CharSequence? = null
        set(value) {
            field = value
            builder.setMessage(value)
        }
}

/**
 * Each access builds a new wrapper, so reading message from a later builder.params gives null.
 * Only the setMessage call on the builder persists.
 */
private val androidx.appcompat.app.AlertDialog.Builder.params get() = BuilderParams(this)
