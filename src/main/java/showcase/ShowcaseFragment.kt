package showcase

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.data2.PlaylistStore
import app.data2.ShowcaseCache
import app.home.TapDialogListener
import app.util.AppUtils
import com.cytavex.tv.R
import com.cytavex.tv.data.backend.Greeting
import com.cytavex.tv.data.backend.Showcase

/**
 * Shows the provider's greeting (launch popup) as a dialog, as often as its cadence allows. The
 * fragment has no view and stays added, so a tap that opens a channel or title still has a host.
 */
class ShowcaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shown once per showing; a recreated fragment does not show it again.
        if (savedInstanceState != null) return
        val context = requireContext()
        val code = PlaylistStore(context).getProviderCode()
        val greeting = ShowcaseCache.loadShowcase(requireActivity(), code).greeting ?: return
        val contacts = ShowcaseCache.getContacts(context, code)
        markShown(context, code, greeting)
        val builder = AlertDialog.Builder(context)
            .setTitle(greeting.headline.ifBlank { null })
            .setMessage(greeting.caption.ifBlank { null })
            .setNegativeButton(R.string.greeting_close, null)
        AppUtils.resolveTap(context, greeting.tap, "", contacts)?.let { label ->
            builder.setPositiveButton(label, TapDialogListener(this, greeting, contacts))
        }
        builder.show()
    }

    companion object {
        private const val PREFS = "showcase"

        /** Adds the greeting over [activity] when the active provider has one that is due. */
        @JvmStatic
        fun showIfDue(activity: FragmentActivity) {
            val code = PlaylistStore(activity).getProviderCode()
            val greeting = ShowcaseCache.loadShowcase(activity, code).greeting ?: return
            if (!isDue(activity, code, greeting)) return
            activity.supportFragmentManager.beginTransaction().add(ShowcaseFragment(), "greeting").commit()
        }

        /** "always" every time; "once" once per edition; "daily" once per edition and day. */
        private fun isDue(context: Context, code: String?, greeting: Greeting): Boolean {
            val last = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key(code), null)
            return when (greeting.cadence) {
                "always" -> true
                "once" -> last?.substringBefore('|') != greeting.edition.toString()
                else -> last != stamp(greeting)
            }
        }

        private fun markShown(context: Context, code: String?, greeting: Greeting) {
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key(code), stamp(greeting)).apply()
        }

        private fun key(code: String?): String = "g_" + code.orEmpty().trim().lowercase()

        private fun stamp(greeting: Greeting): String =
            greeting.edition.toString() + "|" + Showcase.baghdadDay(System.currentTimeMillis())
    }
}
