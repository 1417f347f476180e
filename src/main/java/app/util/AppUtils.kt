package app.util

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.home.ShowcaseTapHandler
import app.home.TapSwitchMap
import app.model.ContentItem
import com.cytavex.tv.R
import com.cytavex.tv.data.backend.ShowcaseTap
import kotlinx.coroutines.launch

/** Screen helpers of the home page: device kind, navigation and showcase taps. */
object AppUtils {

    /**
     * The item DetailFragment shows next (it gets no arguments). One slot: the same one that
     * navigation.AppUtils.selectedItem names.
     */
    @JvmStatic
    var selectedItem: ContentItem?
        get() = navigation.AppUtils.selectedItem
        set(value) {
            navigation.AppUtils.selectedItem = value
        }

    /** True on a television: TV ui mode or the leanback feature. */
    @JvmStatic
    fun isTv(context: Context): Boolean {
        val uiMode = context.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK
        return uiMode == Configuration.UI_MODE_TYPE_TELEVISION ||
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    /** The activity's manager, which owns the screens' container (R.id.container, 2131362177). */
    @JvmStatic
    fun fragmentManager(fragment: Fragment): FragmentManager = fragment.requireActivity().supportFragmentManager

    /** The same manager, under the name the browse screens call. */
    @JvmStatic
    fun hostFragmentManager(fragment: Fragment): FragmentManager = fragmentManager(fragment)

    /**
     * The label of a slide's button, or null to hide it: a tap that does nothing, or contacts
     * with none stored, get no button; a blank caption gets the tap's own label.
     */
    @JvmStatic
    fun resolveTap(context: Context, tap: ShowcaseTap, caption: String, contacts: Map<String, String>): String? =
        when (tap) {
            ShowcaseTap.NOTHING -> null
            ShowcaseTap.CONTACTS -> if (contacts.isEmpty()) null else caption.ifBlank { context.getString(R.string.tap_contacts) }
            ShowcaseTap.LINK -> caption.ifBlank { context.getString(R.string.tap_link) }
            ShowcaseTap.WHATSAPP -> caption.ifBlank { context.getString(R.string.tap_whatsapp) }
            ShowcaseTap.CHANNEL -> caption.ifBlank { context.getString(R.string.tap_channel) }
            ShowcaseTap.TITLE -> caption.ifBlank { context.getString(R.string.tap_title) }
        }

    /**
     * Runs a showcase tap (banner slide or greeting): a link or WhatsApp opens outside the app,
     * contacts are listed in a dialog, a channel or title is looked up and opened.
     */
    @JvmStatic
    fun handleTap(fragment: Fragment, tap: ShowcaseTap, aim: String, contacts: Map<String, String>) {
        when (TapSwitchMap.`$SwitchMap$com$cytavex$tv$data$backend$ShowcaseTap`[tap.ordinal]) {
            1 -> dispatch(fragment, buildRequest(Pair(null, aim)))
            // The slide's own number wins over the provider's stored WhatsApp contact.
            2 -> dispatch(fragment, buildRequest(Pair(null, whatsappLink(aim.ifBlank { contacts["whatsapp"].orEmpty() }))))
            3 -> {
                val entries = contacts.entries.map { it.key to it.value }
                if (entries.isEmpty()) return
                AlertDialog.Builder(fragment.requireContext())
                    .setTitle(R.string.tap_contacts)
                    .setItems(entries.map { "${it.first}: ${it.second}" }.toTypedArray()) { _, which ->
                        val (key, value) = entries[which]
                        dispatch(fragment, buildRequest(Pair(null, if (key == "whatsapp") whatsappLink(value) else value)))
                    }
                    .show()
            }
            4 -> Unit
            5, 6 -> fragment.lifecycleScope.launch { ShowcaseTapHandler(fragment, aim, tap).run() }
        }
    }

    /** A VIEW intent for the text (a url); the first part, when given, is the app to open it in. */
    @JvmStatic
    fun buildRequest(target: Pair<String?, String>): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(target.second.trim())).apply {
            target.first?.let { setPackage(it) }
        }

    /** Starts the request from [fragment]. */
    @JvmStatic
    fun dispatch(fragment: Fragment, request: Intent) {
        fragment.startActivity(request)
    }

    /** A WhatsApp link: a url is kept, a bare number becomes https://wa.me/<digits>. */
    @JvmStatic
    fun whatsappLink(value: String): String =
        if (value.contains("://")) value else "https://wa.me/" + value.filter { it.isDigit() }
}
