/*
 * Drives MainActivity's login form under Robolectric in a landscape TV configuration. Each test
 * types into the fields, then clicks the button or sets a fragment result. It checks what the form
 * shows, which fragment fills the container and what PlaylistStore keeps as the active playlist.
 * The language tests also check the chooser, the saved tag and the texts on a later start. The
 * @Before step must run before any activity is built, and every call to start() builds a new
 * activity.
 */
package app.login

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import app.data2.PlaylistStore
import app.locale.LanguageManager
import com.cytavex.tv.ApexApp
import com.cytavex.tv.R
import com.cytavex.tv.Stubs
import com.cytavex.tv.TestSession
import com.cytavex.tv.ui.MainActivity
import org.junit.Assert.assertEquals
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

/**
 * The qualifiers give a 960 by 540 dp landscape television screen, so the TV layouts of the form
 * are the ones inflated.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class LoginTest {

    /** Lifecycle keeps its first AndroidViewModel factory (and so the first test's app) in a static. */
    @Before
    fun freshViewModelFactory() {
        TestSession.freshViewModelFactory()
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when the
     * test reads them. A second call gives a new activity, which is how the language test sees a
     * later start.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * This sets the text directly, with no key events, so only the field's text listeners react;
     * that is what clears a shown error.
     */
    private fun MainActivity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

    private fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * A hidden label counts as no message, so any old text left in a gone label reads as null.
     */
    private fun MainActivity.error(): String? = findViewById<TextView>(R.id.error).let {
        if (it.visibility == View.VISIBLE) it.text.toString() else null
    }

    /** Job 2: the form checks the account on the server, keeps it as the active playlist and opens home. */
    @Test
    fun loginSavesThePlaylistAndOpensHome() {
        val server = Stubs.xtream()
        val activity = start()
        activity.type(R.id.inputName, "Living room")
        activity.type(R.id.inputServer, server)
        activity.type(R.id.inputUsername, "demo")
        activity.type(R.id.inputPassword, "demo")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        TestSession.awaitHome(activity)
        val playlist = PlaylistStore(activity).getActivePlaylist()!!
        assertEquals(listOf("Living room", "demo", "demo"), listOf(playlist.name, playlist.username, playlist.password))
        assertTrue(playlist.server, playlist.server.startsWith(server))
    }

    /** Missing fields and a refused password show their messages; typing clears a shown message. */
    @Test
    fun missingFieldsAndARejectedPasswordShowTheirMessages() {
        val server = Stubs.xtream()
        val activity = start()
        activity.type(R.id.inputUsername, "demo")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        // Runs what the click posted to the main looper before the label is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the username is filled in, so name, server and password are empty.
        assertEquals(activity.getString(R.string.login_missing_fields), activity.error())
        activity.type(R.id.inputServer, server)
        shadowOf(Looper.getMainLooper()).idle()
        // Typing the server alone clears the message, even though the form is still incomplete.
        assertEquals(null, activity.error())

        activity.type(R.id.inputPassword, "wrong")
        activity.findViewById<View>(R.id.btnLogin).performClick()
        // The server's answer comes back later, so the test polls until some message shows rather
        // than idling once.
        TestSession.await { activity.error() != null }
        assertEquals(activity.getString(R.string.login_auth_rejected), activity.error())
        assertTrue(activity.shown() is LoginFragment)
        assertEquals(null, PlaylistStore(activity).getActivePlaylist())
    }

    /** Credentials from the pairing dialog fill only the empty fields and log in. */
    @Test
    fun pairedCredentialsFillTheFormAndLogIn() {
        val server = Stubs.xtream()
        val activity = start()
        activity.type(R.id.inputName, "Typed")
        // This plays the pairing dialog's approval. The name field already holds "Typed", so it is
        // kept and "Phone" is ignored; the other fields come from the bundle.
        activity.supportFragmentManager.setFragmentResult(PairingDialogFragment.REQUEST_KEY_APPROVED,
            bundleOf("name" to "Phone", "server" to server, "username" to "demo", "password" to "demo"))
        TestSession.awaitHome(activity)
        val playlist = PlaylistStore(activity).getActivePlaylist()!!
        assertEquals(listOf("Typed", "demo", "demo"), listOf(playlist.name, playlist.username, playlist.password))
    }

    /** The language label opens the chooser; the choice is saved and shown on the next start. */
    @Test
    fun languageChoiceIsKeptAcrossStarts() {
        val activity = start()
        activity.findViewById<View>(R.id.language).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val list = dialog.listView
        // The index in LanguageManager.languages is used as the row position, so the chooser must
        // list languages in that order.
        val fr = LanguageManager.languages.indexOf("fr")
        list.performItemClick(list.adapter.getView(fr, null, list), fr, fr.toLong())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("fr", activity.getSharedPreferences("apex.locale", 0).getString("tag", null))

        // A fresh activity must read the saved tag and label the chooser with the display name of
        // "fr".
        val again = start()
        assertEquals(LanguageManager.displayName("fr"), again.findViewById<TextView>(R.id.language).text.toString())
    }

    /** With French chosen, the form shows its French texts. */
    @Test
    fun withFrenchChosenTheFormIsInFrench() {
        LanguageManager.applyLanguage(RuntimeEnvironment.getApplication(), "fr")
        // The system applies the app's chosen locales; Robolectric only keeps them, so the test applies them.
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags())
        val activity = start()
        assertEquals("Se connecter", activity.findViewById<TextView>(R.id.btnLogin).text.toString())
        assertEquals("Nom d'utilisateur", activity.findViewById<TextView>(R.id.inputUsername).hint.toString())
    }
}
