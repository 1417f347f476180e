package app.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.data2.PinStore
import app.data2.Playlist
import app.data2.PlaylistStore
import app.data2.Progress
import app.data2.ResumeStore
import app.login.LoginFragment
import app.model.ContentType
import com.cytavex.tv.ApexApp
import com.cytavex.tv.R
import com.cytavex.tv.TestSession
import com.cytavex.tv.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class SettingsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    /** Lifecycle keeps its first AndroidViewModel factory (and so the first test's app) in a static. */
    @Before
    fun freshViewModelFactory() {
        TestSession.freshViewModelFactory()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Starts the app on home and opens the settings screen from its button. */
    private fun openSettings(): SettingsFragment {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.settingsButton).performClick()
        idle()
        return activity.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    /** Selects rail section [section] and taps the row titled [title]; returns the row. */
    private fun tap(settings: SettingsFragment, section: Int, title: String): View {
        settings.requireView().findViewById<LinearLayout>(R.id.section_rail).getChildAt(section).performClick()
        idle()
        val row = find(settings.requireView(), title)!!.parent.parent as View
        row.performClick()
        idle()
        return row
    }

    private fun find(v: View, text: String): TextView? {
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types [pin] into the shown PIN prompt and confirms it. */
    private fun enterPin(pin: String) {
        fun edit(v: View): EditText? = v as? EditText ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { edit(g.getChildAt(it)) } }
        val dialog = dialog()
        edit(dialog.window!!.decorView)!!.setText(pin)
        confirm(dialog)
    }

    private fun confirm(dialog: AlertDialog = dialog()) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun shown() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /** The refresh row syncs from the server and then shows the catalogue counts. */
    @Test
    fun refreshShowsTheCatalogueCounts() {
        TestSession.signInAndSync(app)
        val settings = openSettings()
        // OK on a rail section rebuilds the rail and rows, the focused entry too: the focus stays
        // inside the screen, off its root, so the D-pad goes on.
        settings.requireView().findViewById<LinearLayout>(R.id.section_rail).getChildAt(0).requestFocus()
        tap(settings, 0, app.getString(R.string.settings_refresh_catalogue))
        val focus = settings.requireView().findFocus()
        assertTrue(focus != null && focus !== settings.requireView())
        assertTrue(settings.refreshing)
        val counts = app.getString(R.string.catalogue_counts_format, 6, 3, 2)
        TestSession.await(30_000) { !settings.refreshing && find(settings.requireView(), counts) != null }
        // A TV draws no default focus highlight: the focused row shows it through its own background.
        val row = find(settings.requireView(), app.getString(R.string.settings_refresh_catalogue))!!.parent.parent as View
        assertTrue(row.requestFocus() && row.background?.hasFocusStateSpecified() == true)
    }

    /** A set PIN guards changing it and turning the adult filter off; a wrong PIN changes nothing. */
    @Test
    fun thePinGuardsTheAdultFilterAndItself() {
        TestSession.signInAndSync(app)
        val settings = openSettings()
        val pinTitle = app.getString(R.string.settings_pin)
        val adultTitle = app.getString(R.string.settings_adult_filter)
        val pins = PinStore(app)
        tap(settings, 1, pinTitle)
        enterPin("1234")
        assertTrue(pins.hasPin())
        // The PIN row shows it is set.
        assertNotNull(find(settings.requireView(), app.getString(R.string.settings_on)))

        // Turning the filter on needs no PIN; turning it off asks, and a wrong one is refused.
        tap(settings, 1, adultTitle)
        assertTrue(pins.prefs.getBoolean("hide_adult", false))
        tap(settings, 1, adultTitle)
        enterPin("0000")
        assertEquals(app.getString(R.string.settings_pin_wrong), ShadowToast.getTextOfLatestToast())
        assertTrue(pins.prefs.getBoolean("hide_adult", false))
        tap(settings, 1, adultTitle)
        enterPin("1234")
        assertFalse(pins.prefs.getBoolean("hide_adult", false))

        // Changing the PIN asks for the current one first.
        tap(settings, 1, pinTitle)
        enterPin("9999")
        assertEquals(PinStore.hashPin("1234"), pins.prefs.getString("pin", null))
        tap(settings, 1, pinTitle)
        enterPin("1234")
        enterPin("5678")
        assertEquals(PinStore.hashPin("5678"), pins.prefs.getString("pin", null))
    }

    /** Clearing the history empties the continue-watching list; signing out returns to the login form. */
    @Test
    fun clearHistoryAndSignOut() {
        TestSession.signInAndSync(app)
        ResumeStore(app).saveProgress(listOf(Progress("202", ContentType.MOVIE, "Night Pursuit", null, "", 30_000, 120_000, 1, null)))
        val settings = openSettings()
        tap(settings, 1, app.getString(R.string.settings_clear_history))
        confirm()
        assertEquals(emptyList<Progress>(), ResumeStore(app).loadProgress())

        tap(settings, 2, app.getString(R.string.settings_logout))
        confirm()
        assertTrue(shown() is LoginFragment)
        assertEquals(emptyList<Playlist>(), PlaylistStore(app).getPlaylists())
    }

    /** A playlist row makes it active and home shows it; removing the last playlist signs out. */
    @Test
    fun switchingAndRemovingPlaylists() {
        val first = TestSession.signInAndSync(app)
        val second = first.copy(id = "second", name = "Second", providerName = "Second TV")
        PlaylistStore(app).savePlaylists(listOf(first.copy(providerName = "First TV"), second), first.id)
        var settings = openSettings()
        assertEquals("First TV", find(settings.requireView(), "First TV")?.text)

        fun playlists(): View {
            settings.requireView().findViewById<View>(R.id.account_card).performClick()
            idle()
            return (settings.childFragmentManager.findFragmentByTag("playlists") as DialogFragment).requireDialog().window!!.decorView
        }
        (find(playlists(), "Second")!!.parent.parent as View).performClick()
        idle()
        assertEquals("second", PlaylistStore(app).getActiveId())
        TestSession.await { activity.findViewById<TextView?>(R.id.providerName)?.text == "Second TV" }

        // Remove both: the first leaves home in place, the last signs out.
        for (name in listOf("Home", "Second")) {
            activity.findViewById<View>(R.id.settingsButton).performClick()
            idle()
            settings = shown() as SettingsFragment
            val item = find(playlists(), name)!!.parent.parent.parent as View
            item.findViewById<View>(R.id.playlist_delete).performClick()
            idle()
            confirm()
        }
        assertTrue(shown() is LoginFragment)
        assertEquals(emptyList<Playlist>(), PlaylistStore(app).getPlaylists())
    }
}
