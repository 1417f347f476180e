/*
 * Callback on the home fragment, chosen by kind. Kind 0 casts the value to a Slide and passes its
 * tap and aim, with contacts looked up by the stored provider code, to AppUtils.handleTap. Any
 * other kind casts it to String and dispatches a built request.
 */
package app.home

import app.data2.PlaylistStore
import app.data2.ShowcaseCache
import app.util.AppUtils
import com.cytavex.tv.data.backend.Slide

/** Kind 0 handles a tapped banner slide; kind 1 dispatches the given text as a request. */
class SlideActionFunction(private val fragment: HomeFragment, private val kind: Int) : (Any) -> Unit {
    override fun invoke(value: Any) {
        if (kind == 0) {
            val slide = value as Slide
            val tap = slide.tap
            val aim = slide.aim
            AppUtils.handleTap(fragment, tap, aim, ShowcaseCache.getContacts(fragment.requireContext(), PlaylistStore(fragment.requireContext()).getProviderCode()))
        } else {
            val text = value as String
            AppUtils.dispatch(fragment, AppUtils.buildRequest(Pair(null, text)))
        }
    }
}
