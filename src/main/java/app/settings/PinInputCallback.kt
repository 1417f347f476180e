/*
 * Handles text typed into the PIN prompt, where kind picks the step: 0 saves or clears the new
 * PIN, 1 checks the current PIN before asking for a new one, and any other value sets a PIN
 * outright.
 */
package app.settings

import app.data2.PinStore
import com.cytavex.tv.R

class PinInputCallback(
    private val fragment: SettingsFragment,
    private val kind: Int
) : Function1<String, Any> {
    override fun invoke(input: String): Any {
        when (kind) {
            0 -> {
                fragment.preferences.setPin(if (input.isBlank()) null else input)
                fragment.populateSections()
                fragment.showToast(
                    if (input.isBlank()) R.string.settings_pin_cleared else R.string.settings_pin_saved
                )
            }
            1 -> {
                val stored = fragment.preferences.prefs.getString("pin", null)
                // The stored value is compared with PinStore.hashPin of the input, so it holds the
                // hashed form; when no PIN is stored, any input passes.
                if (stored != null && stored != PinStore.hashPin(input)) {
                    fragment.showToast(R.string.settings_pin_wrong)
                } else {
                    // Chains to kind 0, where a blank entry clears the PIN instead of saving it.
                    fragment.promptPin(
                        R.string.settings_pin_new,
                        allowEmpty = true,
                        PinInputCallback(fragment, 0)
                    )
                }
            }
            else -> {
                // Input shorter than four characters is dropped with no toast and no change.
                if (input.length >= 4) {
                    fragment.preferences.setPin(input)
                    fragment.populateSections()
                    fragment.showToast(R.string.settings_pin_saved)
                }
            }
        }
        return Unit
    }
}
