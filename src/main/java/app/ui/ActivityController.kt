package app.ui

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle

/** Swaps the screens in an activity's container (id 2131362177). */
class ActivityController(private val activity: FragmentActivity) {

    /** Shows [screen] as the only screen: the back stack is dropped. */
    fun reset(screen: Fragment) {
        val manager = activity.supportFragmentManager
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        manager.beginTransaction().replace(2131362177, screen).commit()
    }

    /**
     * Keeps only the top screen of the container shown and resumed. A screen added over another
     * covers it as a new activity would: the one below is hidden, so the D-pad cannot move the
     * focus into it, and paused, so it resumes (and refreshes) when the screen over it closes.
     */
    fun coverScreens() {
        // Runs once the transactions under way are done, on the screens that they leave.
        activity.window.decorView.post {
            val manager = activity.supportFragmentManager
            if (manager.isStateSaved || manager.isDestroyed) return@post
            val screens = manager.fragments.filter { it.id == 2131362177 }
            val top = screens.lastOrNull() ?: return@post
            val transaction = manager.beginTransaction()
            for (screen in screens) {
                screen.view?.takeIf { it.isClickable }?.isFocusable = false
                screen.view?.visibility = if (screen === top) View.VISIBLE else View.INVISIBLE
                transaction.setMaxLifecycle(screen, if (screen === top) Lifecycle.State.RESUMED else Lifecycle.State.STARTED)
            }
            transaction.commitNow()
        }
    }
}
