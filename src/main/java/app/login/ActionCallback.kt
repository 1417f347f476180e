/*
 * Serves as one callback object for several choice dialogs and prompts, picking its behaviour by
 * kind and casting owner and payload to the types that branch expects. The invoker passes the
 * user's choice as arg: a row index for most kinds, credentials for kind 1, and an entered string
 * for the last branch. Every branch returns Unit. A kind paired with the wrong owner or payload
 * types fails with a ClassCastException at the cast.
 */
package app.login

import app.data2.PinStore
import app.locale.LanguageManager
import app.player.PlaybackController
import app.player.PlaybackEngine
import app.player.Track
import app.player.TrackType
import app.player2.AspectMode
import app.player2.PlayerFragment
import app.player2.TrackChoiceCallback
import app.runner.DispatchTask
import app.settings.SettingsActions
import app.settings.SettingsFragment
import app.theme.ThemeColors
import app.ui.ViewHelper
import android.content.Context
import android.view.View
import kotlin.enums.EnumEntries
import pairing.PairedCredentials

class ActionCallback(val owner: Any?, val kind: Int, val payload: Any?) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? {
        val result = Unit
        val data = payload
        val target = owner
        when (kind) {
            0 -> {
                val index = arg as Int
                // payload is the list of language codes the choices were shown from, so index
                // selects a code directly.
                LanguageManager.applyLanguage((target as LoginFragment).requireContext(), (data as List<*>)[index] as String)
                return result
            }
            1 -> {
                val credentials = arg as PairedCredentials
                // The work is wrapped in a DispatchTask and posted to the owner view's queue, so
                // it runs later on the UI thread rather than inside this callback.
                val task = DispatchTask(
                    data as PairingDialogFragment,
                    14,
                    credentials,
                )

                (target as View).post(task)

                return result
            }
            2 -> {
                val index = arg as Int

                // Store the chosen aspect mode and apply it.
                val mode = (data as EnumEntries<*>)[index] as AspectMode
                (target as PlayerFragment).also { it.aspectMode = mode }.applyAspect()
                return result
            }
            3 -> {
                val index = arg as Int

                // Which track list this section enumerates.
                val type = if (index == 0) TrackType.AUDIO else TrackType.SUBTITLE
                val fragment = target as PlayerFragment
                // Controls are made visible before either dialog appears.
                fragment.setControlsVisible(true)
                val controller = data as PlaybackController
                // A missing engine is treated as having no tracks, which leads to the empty-list
                // alert below.
                val tracks: Iterable<Track> = controller.engine?.getTracks() ?: emptyList()

                // Keep only tracks of this kind, in the engine's order.
                val kept = ArrayList<Track>()
                for (track in tracks) {
                    if (track.kind == type) kept.add(track)
                }
                // With no tracks of this kind, an alert with a single button and no listener is
                // shown instead of a choice list.
                if (kept.isEmpty()) {
                    val builder = ViewHelper.alertBuilder(fragment)
                    builder.setTitle(2131755170)

                    val withButton = builder.setPositiveButton(2131755038, null)
                    ViewHelper.showDialog(withButton)
                    return result
                }
                val isText = type == TrackType.SUBTITLE

                // Build the row labels; subtitles get a leading "Off" row before the real tracks.
                val labels = buildList {
                    if (isText) add(fragment.getString(2131755171))
                    for (track in kept) {
                        add(track.label)
                    }
                }

                // Checked row reflects current selection; for subtitles shift by one for the "Off" row.
                val selectedIndex = kept.indexOfFirst { it.selected }
                // Example: subtitle tracks [A, B, C] with B selected give selectedIndex 1 and
                // checked row 2, since row 0 is Off. With nothing selected, subtitles check Off
                // and audio checks its first row.
                val selected =
                    if (isText) {
                        if (selectedIndex >= 0) selectedIndex + 1 else 0
                    } else {
                        if (selectedIndex >= 0) selectedIndex else 0
                    }
                // TrackChoiceCallback gets the same filtered list and subtitle flag that the rows were
                // built from.
                ViewHelper.showChoiceDialog(
                    fragment,
                    if (type == TrackType.AUDIO) 2131755161 else 2131755183,
                    labels,
                    selected,
                    TrackChoiceCallback(controller, type, isText, kept),
                )
                return result
            }
            4 -> {
                val index = arg as Int
                val minutes = data as IntArray
                val minute = minutes[index]
                // A choice of 0 minutes stores 0, which the tint below treats as off. Otherwise
                // the end is an absolute wall-clock time; e.g. 30 minutes is now plus 1_800_000
                // ms. The Int minute is multiplied by a Long, so the product does not overflow
                // Int.
                val endTime = if (minute == 0) {
                    0L
                } else {
                    System.currentTimeMillis() + minute * 60_000L
                }
                // The end time is what PlaybackTicker checks to stop playback.
                (target as PlayerFragment).sleepTimerEnd = endTime
                return result
            }
            5 -> {
                val index = arg as Int
                val speed = (data as FloatArray)[index]
                val controller = target as PlaybackController
                // The speed is kept on the controller even when there is no engine to push it to.
                controller.speed = speed
                controller.engine?.setSpeed(speed)
                return result
            }
            6 -> {
                val index = arg as Int

                // index points into the language code list the sheet was built from.
                val code = (data as List<*>)[index] as String
                // Same as kind 0, but the context comes from the settings screen.
                val ctx = (target as SettingsFragment).requireContext()
                LanguageManager.applyLanguage(ctx, code)
                return result
            }
            7 -> {
                val index = arg as Int
                val fragment = target as SettingsFragment
                // The engine choice lives in the apex.playback preferences under the engine key,
                // stored as the enum name.
                val prefs = fragment.requireContext().getSharedPreferences("apex.playback", Context.MODE_PRIVATE)

                // Look up the selected engine from the captured option row.
                val selected = ((data as List<*>)[index] as Pair<*, *>).first as PlaybackEngine?

                // Persist the selection; the default option removes the stored key.
                prefs.edit().also {
                    // A null engine in the option row stands for the default and clears the key;
                    // apply writes asynchronously.
                    if (selected == null) {
                        it.remove("engine")
                    } else {
                        it.putString("engine", selected.name)
                    }
                }.apply()
                // Sections are rebuilt so the settings list shows the new choice.
                fragment.populateSections()
                return result
            }
            else -> {
                val entered = arg as String
                val fragment = target as SettingsFragment

                // If a PIN is set, the entered one must match its stored hash before proceeding.
                val pinStore = fragment.preferences
                val storedHash = pinStore.prefs.getString("pin", null)
                // With no stored hash, any entry passes; otherwise the entry is hashed with
                // PinStore.hashPin and compared to the stored value.
                val pinOk = storedHash == null || storedHash == PinStore.hashPin(entered)
                if (!pinOk) {
                    // On a mismatch only a toast is shown, and the guarded action never runs.
                    fragment.showToast(2131755206)
                } else {
                    (data as SettingsActions).invoke()
                }
                return result
            }
        }
    }
}
