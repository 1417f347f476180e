/*
 * Runs Validator in CHECKED mode against this activity.
 */
package app.startup

import app.data.ValidationMode
import app.data.Validator
import com.cytavex.tv.ui.MainActivity

internal suspend fun MainActivity.validate() {
	Validator.validate(this, ValidationMode.CHECKED)
}
