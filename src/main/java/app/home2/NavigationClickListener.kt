/*
 * Opens search for mode 0 and settings for any other mode, adding the new fragment over the
 * container through the host's fragment manager.
 */
package app.home2

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.search.SearchFragment
import app.settings.SettingsFragment

class NavigationClickListener(private val mode: Int, private val host: HomeFragment) :
  View.OnClickListener {
  override fun onClick(v: View) {
    val fragment: Fragment = when (mode) {
      0 -> SearchFragment().also {
        if (!"".isBlank()) {
          it.arguments = Bundle().apply { putString("query", "") }
        }
      }

      else -> SettingsFragment()
    }
    val transaction = host.fragmentManagerOf().beginTransaction()
    transaction.setReorderingAllowed(true)
    // add, not replace, keeps the home screen underneath; the back-stack entry named search or
    // settings lets Back remove the overlay.
    transaction.add(2131362177, fragment)
    transaction.addToBackStack(if (mode == 0) "search" else "settings")
    transaction.commit()
  }
}
