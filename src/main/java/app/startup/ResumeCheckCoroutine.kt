/*
 * Shows the feed dialog only when checkAccountStatus returns true.
 */
package app.startup

import com.cytavex.tv.ui.MainActivity

internal suspend fun MainActivity.resumeCheck() {
	if (checkAccountStatus()) {
		showFeedDialog()
	}
}
