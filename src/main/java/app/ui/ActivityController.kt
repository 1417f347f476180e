package app.ui

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/** Swaps the screens in an activity's container (id 2131362177). */
class ActivityController(private val activity: FragmentActivity) {

    /** Shows [screen] as the only screen: the back stack is dropped. */
    fun reset(screen: Fragment) {
        val manager = activity.supportFragmentManager
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        manager.beginTransaction().replace(2131362177, screen).commit()
    }
}
