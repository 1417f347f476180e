package app.data

import app.data2.PlaylistStore
import app.model.ContentType
import com.cytavex.tv.ApexApp
import com.cytavex.tv.Stubs
import com.cytavex.tv.TestSession
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class CatalogueTest {
    private val context = RuntimeEnvironment.getApplication()

    private fun sync(repo: StreamSyncRepository, force: Boolean): Pair<Boolean, List<Pair<ContentType, Int>>> {
        val progress = ArrayList<Pair<ContentType, Int>>()
        val ok = runBlocking { repo.refreshWithStamp(force) { type, n -> progress.add(type to n) } }
        return ok to progress
    }

    /** Job 5 and the reads every screen rests on: sync from the stand-in, then by type, category, id, ids, search. */
    @Test
    fun syncFillsTheDatabaseAndTheReadsGiveItsRows() = runBlocking {
        val playlist = TestSession.signIn(context)
        val repo = StreamSyncRepository(context)
        val (ok, progress) = sync(repo, true)
        assertTrue(ok)
        assertEquals(listOf(ContentType.LIVE to 6, ContentType.MOVIE to 3, ContentType.SERIES to 2), progress)
        assertEquals(listOf(6, 3, 2), ContentType.values().map { repo.getCount(it) })
        // The staging copy is swapped in, nothing is left under its id.
        assertEquals(0, repo.streamDao.countRows("${playlist.id} staging"))

        assertEquals(listOf("News", "Sports", "XXX Adult"), repo.getCategories(ContentType.LIVE).map { it.name })
        assertEquals(mapOf("1" to 2, "2" to 2, "3" to 1, "99" to 1), repo.getCategoryCounts(ContentType.LIVE))
        assertEquals(listOf("Sport One HD", "Sport Two"), repo.getStreamsFor(ContentType.LIVE, "2", -1).map { it.name })
        // Without a category: the streams whose category is not stored (the "others" shelf).
        assertEquals(listOf("Music Box"), repo.getStreamsFor(ContentType.LIVE, null, -1).map { it.name })
        // One page of a type, newest first.
        assertEquals(listOf("Music Box", "Night Channel"), repo.getStreamsOfType(ContentType.LIVE, 2).map { it.name })

        val server = Stubs.xtream()
        val movie = repo.getPlaylistItem(ContentType.MOVIE, "202")!!
        assertEquals("Night Pursuit", movie.name)
        assertEquals("Action Movies", movie.categoryName)
        assertEquals("$server/movie/demo/demo/202.mkv", movie.url)
        assertEquals("$server/live/demo/demo/101.ts", repo.getPlaylistItem(ContentType.LIVE, "101")!!.url)
        assertEquals(null, repo.getPlaylistItem(ContentType.MOVIE, "101"))

        // By ids: in position order, duplicates once, unknown ids dropped.
        assertEquals(listOf("101", "104"), repo.getStreamsByIds(ContentType.LIVE, listOf("104", "101", "101", "999")).map { it.id })

        // Search: case-insensitive over all types; LIKE wildcards match literally.
        assertEquals(listOf("Night Channel", "Night Pursuit"), repo.searchStreams("  NIGHT ", -1).map { it.name })
        assertEquals(emptyList<Any>(), repo.searchStreams("%", -1))
        assertEquals(emptyList<Any>(), repo.searchStreams("_", -1))
    }

    /** The 12-hour stamp skips a second sync, a forced one runs; clearing the playlist makes it stale. */
    @Test
    fun theStampSkipsASecondSyncAndAForcedOneRuns() = runBlocking {
        val playlist = TestSession.signInAndSync(context)
        val repo = StreamSyncRepository(context)
        assertEquals(true to emptyList<Any>(), sync(repo, false))
        assertEquals(3, sync(repo, true).second.size)

        repo.clearPlaylist(playlist.id)
        assertEquals(0, repo.getCount(ContentType.LIVE))
        assertEquals(3, sync(repo, false).second.size)
        assertEquals(6, repo.getCount(ContentType.LIVE))
    }

    /** A sync that cannot reach the server keeps the stored catalogue; without rows it reports false. */
    @Test
    fun aFailedSyncKeepsTheOldCatalogue() = runBlocking {
        val playlist = TestSession.signInAndSync(context)
        val repo = StreamSyncRepository(context)
        val dead = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}" }
        PlaylistStore(context).updateServer(playlist.id, dead)

        val (ok, progress) = sync(repo, true)
        assertTrue(ok)
        assertEquals(emptyList<Any>(), progress)
        assertEquals(listOf(6, 3, 2), ContentType.values().map { repo.getCount(it) })

        repo.clearPlaylist(playlist.id)
        assertFalse(sync(repo, true).first)
    }
}
