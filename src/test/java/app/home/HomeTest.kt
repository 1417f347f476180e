package app.home

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import app.data2.PlaylistStore
import app.data2.Progress
import app.data2.ResumeStore
import app.detail.DetailFragment
import app.model.ContentType
import app.search.SearchFragment
import app.settings.SettingsFragment
import com.cytavex.tv.ApexApp
import com.cytavex.tv.R
import com.cytavex.tv.Stubs
import com.cytavex.tv.TestSession
import com.cytavex.tv.data.backend.ProviderPayload
import com.cytavex.tv.data.backend.Showcase
import com.cytavex.tv.ui.MainActivity
import org.json.JSONArray
import org.json.JSONObject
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
import java.time.Duration
import app.home2.HomeFragment as Shell

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class HomeTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /** The view-model factory keeps the first Application it is given; each test has its own. */
    @Before
    fun forgetTheLastTestsApplication() {
        TestSession.freshViewModelFactory()
    }

    @Test
    fun afterASyncHomeShowsItsShelvesAndTheSectionsSwitchScreens() {
        val playlist = TestSession.signInAndSync(context)
        PlaylistStore(context).savePlaylists(listOf(playlist.copy(providerName = "Demo TV")), playlist.id)
        ResumeStore(context).saveProgress(listOf(Progress("202", ContentType.MOVIE, "Night Pursuit", null, "", 30_000, 120_000, 1, null)))
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.container) as Shell
        assertEquals("Demo TV", activity.findViewById<TextView>(R.id.providerName).text.toString())
        val home = shell.childFragmentManager.findFragmentById(R.id.host) as HomeFragment

        val resume = seek(home, "Continue watching")
        // The resumed movie's card shows its progress.
        val card = find(row(resume), "Night Pursuit")!!.parent as View
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.progressBar).visibility)
        assertNotNull(find(row(seek(home, "Movies")), "Laugh Track"))
        assertNotNull(find(row(seek(home, "Series")), "Little Robots"))

        fun open(id: Int): Fragment? {
            activity.findViewById<View>(id).performClick()
            idle()
            return shell.childFragmentManager.findFragmentById(R.id.host)
        }
        for ((id, type) in listOf(R.id.liveItem to "LIVE", R.id.moviesItem to "MOVIE", R.id.seriesItem to "SERIES")) {
            val shown = open(id)
            assertTrue(shown is app.browse.ShelvesFragment)
            assertEquals(type, shown!!.requireArguments().getString("type"))
        }
        assertTrue(open(R.id.favoritesItem) is app.shelves.ShelvesFragment)
        assertTrue(open(R.id.homeItem) is HomeFragment)

        // Search and settings open over the shell, and Back returns to it.
        for ((id, screen) in listOf(R.id.searchButton to SearchFragment::class.java, R.id.settingsButton to SettingsFragment::class.java)) {
            activity.findViewById<View>(id).performClick()
            idle()
            assertTrue(screen.isInstance(activity.supportFragmentManager.findFragmentById(R.id.container)))
            // The shell under it is hidden, so the D-pad cannot move into it, and paused until Back.
            assertFalse(shell.requireView().isShown)
            assertEquals(Lifecycle.State.STARTED, shell.lifecycle.currentState)
            activity.onBackPressedDispatcher.onBackPressed()
            idle()
            assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is Shell)
            assertTrue(shell.requireView().isShown)
            assertEquals(Lifecycle.State.RESUMED, shell.lifecycle.currentState)
        }

        // The section shown is kept when the activity is recreated; a screen restored over the
        // shell still covers it, so the focus starts in that screen.
        open(R.id.seriesItem)
        activity.findViewById<View>(R.id.settingsButton).performClick()
        idle()
        controller.recreate()
        idle()
        val restarted = controller.get()
        val settings = restarted.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
        assertNotNull(settings.requireView().findFocus())
        restarted.onBackPressedDispatcher.onBackPressed()
        idle()
        val again = restarted.supportFragmentManager.findFragmentById(R.id.container) as Shell
        assertEquals("SERIES", again.childFragmentManager.findFragmentById(R.id.host)!!.requireArguments().getString("type"))
    }

    @Test
    fun aCachedShowcaseShowsItsSlidesAndRenewalAndTheirTapsAct() {
        Stubs.backend()
        val playlist = TestSession.signInAndSync(context)
        PlaylistStore(context).savePlaylists(listOf(playlist.copy(code = "HomeCode")), playlist.id)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.container) as Shell
        val home = shell.childFragmentManager.findFragmentById(R.id.host) as HomeFragment
        seek(home, "Movies")

        // The provider's showcase arrives (the backend refuses here, so it is stored as the
        // backend answer would store it); the shown home reloads with it.
        val image = Stubs.xtream() + "/images/1e88e5.png"
        fun slide(title: String, action: String, target: String, button: String) = JSONObject()
            .put("image", image).put("title", title).put("action", action).put("target", target)
            .put("button", button).put("apps", JSONArray(listOf("apex"))).put("devices", JSONArray(listOf("tv")))
        val showcase = JSONObject().put("banner_mode", "mixed")
            .put("banners", JSONArray(listOf(slide("Big offer", "link", "$image?offer", "See offer"), slide("Tonight", "vod", "Night Pursuit", ""),
                slide("Soon", "vod", "No Such Film", "Look"))))
            .put("app_reminder", JSONObject().put("days", 40).put("whatsapp", "+964 770 123"))
        PlaylistStore(context).saveProvider(ProviderPayload(code = "HomeCode").also { it.showcase = Showcase.read(showcase) })

        val offer = seek(home, "Big offer").parent as View
        find(offer, "See offer")!!.performClick()
        assertEquals(view("$image?offer"), started(activity))

        // The renewal reminder: 29 whole days are left of the stand-in's 30, inside the 40-day window.
        val renewal = seek(home, "Your subscription ends in 29 days.").parent as View
        find(renewal, "Renew on WhatsApp")!!.performClick()
        assertEquals(view("https://wa.me/964770123"), started(activity))

        // The carousel moves on by itself; a title slide names a catalogue item and opens its detail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        find(slide(home, "Tonight").parent as View, "View")!!.performClick()
        TestSession.await { activity.supportFragmentManager.findFragmentById(R.id.container) is DetailFragment }
        assertEquals("Night Pursuit", navigation.AppUtils.selectedItem!!.name)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        // A title not in the catalogue is searched for instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        find(slide(home, "Soon").parent as View, "Look")!!.performClick()
        TestSession.await { activity.supportFragmentManager.findFragmentById(R.id.container) is SearchFragment }
        assertEquals("No Such Film", activity.supportFragmentManager.findFragmentById(R.id.container)!!.requireArguments().getString("query"))
        activity.onBackPressedDispatcher.onBackPressed()
        idle()

        // Then the newest items follow as slides, whose Details button opens them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val details = slide(home, "Details")
        val name = (find((details.parent.parent as ViewGroup), null) as TextView).text.toString()
        details.performClick()
        idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is DetailFragment)
        assertEquals(name, navigation.AppUtils.selectedItem!!.name)
    }

    @Test
    fun aFailedLoadSaysSoAndATapOnTheMessageLoadsAgain() {
        val playlist = TestSession.signIn(context)
        val store = PlaylistStore(context)
        // The stand-in serves no catalogue under another path, so the first sync fails.
        store.updateServer(playlist.id, playlist.server + "/gone")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val shell = activity.supportFragmentManager.findFragmentById(R.id.container) as Shell
        val header = shell.childFragmentManager.findFragmentById(R.id.host)!!.requireView().findViewById<TextView>(R.id.header)
        TestSession.await(30_000) { header.isShown && header.text == context.getString(R.string.home_failed) }
        store.updateServer(playlist.id, playlist.server)
        header.performClick()
        seek(shell.childFragmentManager.findFragmentById(R.id.host)!!, "Movies")
        assertTrue(!header.isShown)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun view(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url)).toUri(0)

    private fun started(activity: MainActivity) = shadowOf(activity).nextStartedActivity.toUri(0)

    /** The shelf row whose title is [title]. */
    private fun row(title: View) = title.parent.parent as View

    /** Scrolls the home list until a view showing [text] is on screen (waiting for the load). */
    private fun seek(home: Fragment, text: String): View {
        var found: View? = null
        TestSession.await(30_000) {
            val list = home.requireView().findViewById<RecyclerView>(R.id.recycler)
            for (i in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(i)
                idle()
                found = find(list, text)
                if (found != null) break
            }
            found != null
        }
        return found!!
    }

    /**
     * Waits on the carousel, at the top of the home list, until it shows a slide with [text]. The
     * list stays put meanwhile: scrolling detaches the carousel, which restarts its advance timer.
     */
    private fun slide(home: Fragment, text: String): View {
        val list = home.requireView().findViewById<RecyclerView>(R.id.recycler)
        list.scrollToPosition(0)
        var found: View? = null
        TestSession.await(60_000) { find(list, text).also { found = it } != null }
        return found!!
    }

    /** The first shown TextView under [v] whose text is [text] (any text when null). */
    private fun find(v: View, text: String?): View? {
        if (!v.isShown) return null
        if (v is TextView && (text == null && v.text.isNotEmpty() || v.text.toString() == text)) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
