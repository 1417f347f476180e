/*
 * Robolectric tests that drive MainActivity through its screens: live shelves with the adult
 * filter, a series detail with seasons and favourites, and search. start signs in, syncs and
 * builds the activity. section clicks a menu item and returns the fragment in the shell's host.
 * top reads the fragment over the shell. find and texts walk only views that are shown, so a
 * covered screen reads as empty.
 */
package app.browse

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.data2.PinStore
import app.detail.DetailFragment
import app.search.SearchFragment
import com.cytavex.tv.ApexApp
import com.cytavex.tv.R
import com.cytavex.tv.TestSession
import com.cytavex.tv.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import app.home2.HomeFragment as Shell

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class BrowseTest {

    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * This is set by start. Because section starts the app when it is still unset, the first
     * section call in a test launches the activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Test
    fun aTypesShelvesListItsCategoriesHideAdultOnesAndAShelfOpensAsAGrid() {
        val live = section(R.id.liveItem) as ShelvesFragment
        // This returns null until the state is Success, so the await below waits for the catalogue
        // to load.
        fun titles(): List<String>? = (live.viewModel.uiState.value as? CategoryScreenState.Success)?.shelves?.map { it.title }
        TestSession.await(30_000) { titles() != null }
        // Music Box's category is not in the list, so it lands on the "Other" shelf.
        assertEquals(listOf("News", "Sports", "XXX Adult", "Other"), titles())

        // The adult filter is set (as settings sets it); coming back to the screen reloads it.
        PinStore.invoke(context).prefs.edit().putBoolean("hide_adult", true).apply()
        // Pausing and resuming makes the screen read the filter again, which is how the stored
        // hide_adult flag reaches it.
        controller.pause().resume()
        TestSession.await(10_000) { titles()?.contains("XXX Adult") == false }
        assertEquals(listOf("News", "Sports", "Other"), titles())

        // The shelf opens as a grid over the screen with all of its items.
        live.openShelf((live.viewModel.uiState.value as CategoryScreenState.Success).shelves.first { it.title == "News" })
        // The grid opens in the activity's container over the shell, not inside the shell's host.
        TestSession.await { top() is BrowseFragment }
        val grid = top()!!.requireView()
        TestSession.await { find(grid, "City News") != null }
        assertEquals("2", grid.findViewById<TextView>(R.id.count).text.toString())
        // Sport One HD belongs to another category, so it must not appear in the News grid.
        assertTrue(find(grid, "World News 24") != null && find(grid, "Sport One HD") == null)
    }

    @Test
    fun aSeriesDetailListsTheChosenSeasonsEpisodesAndItsFavouriteShowsOnTheFavouritesScreen() {
        val series = section(R.id.seriesItem).requireView()
        TestSession.await { find(series, "Harbour Lights (2020)") != null }
        // clickable climbs from the title text to the first ancestor with a click listener, which
        // is the card.
        clickable(find(series, "Harbour Lights (2020)")!!).performClick()
        TestSession.await { top() is DetailFragment }
        val detail = top()!!.requireView()
        val list = detail.findViewById<ViewGroup>(R.id.episodes)
        fun episodes() = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.episode_title).text.toString() }
        TestSession.await { episodes().isNotEmpty() }
        assertEquals(listOf("Arrival", "The Storm", "Tides"), episodes())
        find(detail, "Season 2")!!.performClick()
        // The list takes the new season once its diff is done.
        TestSession.await { episodes().size != 3 }
        assertEquals(listOf("New Season", "Lighthouse"), episodes())

        // Favourite on the detail screen; the favourites screen then lists it.
        detail.findViewById<View>(R.id.favorite_button).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // This is reassigned below after the series section is opened again, since the host then
        // holds another fragment.
        var favourites = section(R.id.favoritesItem)
        // This is the shelves class from app.shelves, not the app.browse one imported above.
        assertTrue(favourites is app.shelves.ShelvesFragment)
        TestSession.await { find(favourites.requireView(), "Harbour Lights (2020)") != null }
        // Unfavourited on its detail opened from there, it is gone when the favourites screen shows again.
        clickable(find(favourites.requireView(), "Harbour Lights (2020)")!!).performClick()
        TestSession.await { top() is DetailFragment }
        top()!!.requireView().findViewById<View>(R.id.favorite_button).performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // The isShown check matters because find returns null for any hidden tree. Without it, the
        // title would count as gone while the detail still covers the screen.
        TestSession.await { favourites.requireView().isShown && find(favourites.requireView(), "Harbour Lights (2020)") == null }
        // A long press on its card favourites it again; one on the favourites screen unfavourites it.
        val seriesShelves = section(R.id.seriesItem).requireView()
        TestSession.await { find(seriesShelves, "Harbour Lights (2020)") != null }
        // A long click on the card toggles the favourite without opening the detail.
        clickable(find(seriesShelves, "Harbour Lights (2020)")!!).performLongClick()
        favourites = section(R.id.favoritesItem)
        TestSession.await { find(favourites.requireView(), "Harbour Lights (2020)") != null }
        clickable(find(favourites.requireView(), "Harbour Lights (2020)")!!).performLongClick()
        TestSession.await { find(favourites.requireView(), "Harbour Lights (2020)") == null }
    }

    @Test
    fun typingAQueryListsMatchingTitlesAndOneCharacterListsNone() {
        // Search is reached from the activity's own button, not a shell section, so the app is
        // started directly.
        start()
        activity.findViewById<View>(R.id.searchButton).performClick()
        idle()
        val search = top() as SearchFragment
        val input = search.requireView().findViewById<EditText>(R.id.search_input)
        val results = search.requireView().findViewById<ViewGroup>(R.id.search_results)
        // The upper-case query must still match the mixed-case titles.
        input.setText("NEWS")
        TestSession.await { texts(results).contains("City News") }
        assertTrue(texts(results).containsAll(listOf("World News 24", "City News")))
        assertTrue(texts(results).none { it.startsWith("Sport") })

        // A one-character query gives no results, and the status line returns to the idle text.
        input.setText("n")
        // The cleared list shows once its diff is done.
        TestSession.await { texts(results).isEmpty() }
        assertEquals(context.getString(R.string.search_idle), search.requireView().findViewById<TextView>(R.id.search_status).text.toString())
    }

    private fun start() {
        // The catalogue is synced before the activity is built, so its screens load from stored
        // rows.
        TestSession.signInAndSync(context)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
    }

    /** Starts the app and opens a section of the shell by its menu item. */
    private fun section(id: Int): Fragment {
        if (!::controller.isInitialized) start()
        activity.findViewById<View>(id).performClick()
        idle()
        // Sections live in the shell's child fragment manager, under its host view.
        return (top() as Shell).childFragmentManager.findFragmentById(R.id.host)!!
    }

    private fun top() = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * This runs every task queued on the main looper, which Robolectric does not run by itself.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * This recurses up the parents. A view with no clickable ancestor eventually reaches a
     * non-View parent, and the cast then throws.
     */
    private fun clickable(v: View): View = if (v.hasOnClickListeners()) v else clickable(v.parent as View)

    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * This is a depth-first search in child order that returns the first shown TextView whose text
     * equals text exactly.
     */
    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }
}
