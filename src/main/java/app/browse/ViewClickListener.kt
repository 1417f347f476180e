package app.browse

import android.view.View
import androidx.fragment.app.FragmentManager

/** Click handler of the grid screen; kind 0 (the back icon) closes the grid. */
class ViewClickListener(private val kind: Int, private val fragment: BrowseFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            else -> fragment.parentFragmentManager.popBackStack("grid", FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
    }
}
