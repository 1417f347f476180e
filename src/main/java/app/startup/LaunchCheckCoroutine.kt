package app.startup

import androidx.lifecycle.whenResumed
import com.cytavex.tv.ui.MainActivity

internal suspend fun MainActivity.launchCheck() {
	// resumeCheck runs once the activity is resumed.
	whenResumed { resumeCheck() }
}
