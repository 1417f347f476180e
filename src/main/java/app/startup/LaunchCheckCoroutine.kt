package app.startup

import androidx.lifecycle.S_2
import com.cytavex.tv.ui.MainActivity

internal suspend fun MainActivity.launchCheck() {
	// resumeCheck runs only if and when S_2.h invokes the passed lambda.
	S_2.h(this, { resumeCheck() })
}
