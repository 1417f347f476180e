/*
 * Tests of the stores' rules through the shared application context. Several tests write directly
 * into a store's prefs and then read back through the store, so they check both the stored form
 * and how it is parsed.
 */
package app.data

import app.data2.FavoritesStore
import app.data2.PinStore
import app.data2.Playlist
import app.data2.Progress
import app.data2.ResumeStore
import app.model.ContentItem
import app.model.ContentType
import com.cytavex.tv.ApexApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The stores' rules that favourites, resume, the parental PIN and the account card rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class StoresTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * This builds a minimal item whose name equals its id, with an empty url.
     */
    private fun item(id: String, type: ContentType) = ContentItem(id = id, name = id, url = "", mediaType = type, imageUrl = null)

    /**
     * The id is passed twice and the other fields are fixed, so only position, duration and parent
     * vary between entries.
     */
    private fun progress(id: String, type: ContentType, pos: Long, dur: Long, parent: String? = null) =
        Progress(id, type, id, null, "", pos, dur, 1L, parent)

    @Test
    fun favoritesAreKeptPerTypeAndId() {
        val store = FavoritesStore(context)
        val live = item("fav-1", ContentType.LIVE)
        // Same id, other type: this must be a separate favourite, keyed here as MOVIE:fav-1 next
        // to LIVE:fav-1.
        val movie = item("fav-1", ContentType.MOVIE)
        store.toggleFavorite(live)
        store.toggleFavorite(movie)
        assertTrue(store.isFavorite(live) && store.isFavorite(movie))
        assertTrue(store.favoriteKeys.value.containsAll(listOf("LIVE:fav-1", "MOVIE:fav-1")))
        // A second toggle removes the live favourite and leaves the movie one.
        store.toggleFavorite(live)
        assertFalse(store.isFavorite(live))
        assertTrue(store.isFavorite(movie))
    }

    @Test
    fun resumeFractionsPositionsAndRemoval() {
        val store = ResumeStore(context)
        store.saveProgress(
            listOf(
                progress("201", ContentType.MOVIE, 30_000, 120_000),
                progress("3011", ContentType.SERIES, 60_000, 120_000, parent = "301"),
                progress("3012", ContentType.SERIES, 120_000, 120_000, parent = "301"),
                progress("101", ContentType.LIVE, 5_000, 0),
            ),
        )
        // The parent takes its first listed episode's fraction; zero duration is left out.
        assertEquals(mapOf("MOVIE:201" to 0.25f, "SERIES:3011" to 0.5f, "SERIES:3012" to 1f, "SERIES:301" to 0.5f), store.getFractions())
        assertEquals(30_000L, store.getPosition(item("201", ContentType.MOVIE)))
        // Positions are keyed by type too, so the same id under LIVE has none and gives 0.
        assertEquals(0L, store.getPosition(item("201", ContentType.LIVE)))

        store.removeProgress(item("201", ContentType.MOVIE))
        // The remaining entries keep the order in which they were saved.
        assertEquals(listOf("3011", "3012", "101"), store.loadProgress().map { it.id })
        assertFalse(store.getFractions().containsKey("MOVIE:201"))

        // Entries of an unknown type are skipped; unreadable JSON gives nothing.
        store.prefs.edit().putString("progress", """[{"id":"9","type":"RADIO"},{"id":"8","type":"LIVE","url":"u"}]""").commit()
        assertEquals(listOf("8"), store.loadProgress().map { it.id })
        store.prefs.edit().putString("progress", "not json").commit()
        assertEquals(emptyList<Progress>(), store.loadProgress())
    }

    @Test
    fun pinIsStoredOnlyAsItsHash() {
        val store = PinStore(context)
        store.setPin("1234")
        assertTrue(store.hasPin())
        val stored = store.prefs.getString("pin", null)!!
        // The stored value is 64 lowercase hex digits, never the digits that were entered.
        assertTrue(stored.matches(Regex("[0-9a-f]{64}")))
        // A blank PIN clears the stored one instead of being hashed.
        store.setPin("  ")
        assertFalse(store.hasPin())
    }

    @Test
    fun daysLeftComesFromTheServerExpiryElseTheDirectory() {
        // Only expiry varies here. The constant 7 is the days value used when expiry is null, as
        // the last assertion shows.
        fun playlist(expiry: Long?) = Playlist("p", null, "s", "u", "p", null, null, null, 7, expiry, null, emptyList())
        val now = System.currentTimeMillis() / 1000
        // 129600 seconds is 1.5 days, which gives 1, so partial days are dropped.
        assertEquals(1, playlist(now + 129_600).daysLeft)
        // An expiry in the past gives 0, not a negative count.
        assertEquals(0, playlist(now - 200_000).daysLeft)
        assertEquals(7, playlist(null).daysLeft)
    }
}
