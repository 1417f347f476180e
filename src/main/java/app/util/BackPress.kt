package app.util

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment

/** Back handling of a screen while its view exists. */
object BackPress {
    /**
     * Runs [onBack] on Back. While screens are stacked above (a back-stack entry exists), Back
     * goes to the fragment manager instead, so it closes the screen on top.
     */
    fun handle(fragment: Fragment, onBack: () -> Unit) {
        val activity = fragment.requireActivity()
        activity.onBackPressedDispatcher.addCallback(fragment.viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (activity.supportFragmentManager.backStackEntryCount > 0) {
                    isEnabled = false
                    activity.onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                } else {
                    onBack()
                }
            }
        })
    }
}
