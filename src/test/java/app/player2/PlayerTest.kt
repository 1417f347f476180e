/*
 * Opens catalogue items in PlayerFragment on the ExoPlayer or mpv engine and checks start
 * positions, control buttons, media and channel keys, saved resume progress and moving to the next
 * episode. @Before stubs the backend, signs in and syncs, empties the resume list and waits for
 * the home shell. @After clears the mpv duration property and pops the back stack. The engine is
 * chosen by writing to the "apex.playback" preferences before open(). open() launches the player
 * as the app does, mpv() gives the engine a surface and waits for playback, and leave() presses
 * back and waits for the shell again.
 */
package app.player2

import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.Surface
import app.data.StreamSyncRepository
import app.data2.Progress
import app.data2.ResumeStore
import app.home.ReadyState
import app.model.ContentItem
import app.model.ContentType
import app.player.ExoMediaPlayer
import app.player.MpvPlayer
import app.runner.DispatchTask
import app.runner.PlayerLauncher
import com.cytavex.tv.ApexApp
import com.cytavex.tv.R
import com.cytavex.tv.Stubs
import com.cytavex.tv.TestSession
import com.cytavex.tv.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import app.home.HomeFragment as Dashboard
import app.home2.HomeFragment as Shell

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class PlayerTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    /**
     * A new ResumeStore on each access, so every read goes through the store afresh.
     */
    private val resume get() = ResumeStore(app)

    @Before
    fun start() {
        Stubs.backend()
        TestSession.signInAndSync(app)
        // Starts every test with an empty resume list, so home shows no continue entries left over
        // from setup.
        resume.saveProgress(emptyList())
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity is built only after sign-in and sync, so it opens on the home shell rather
        // than the login form.
        TestSession.await { activity.supportFragmentManager.findFragmentById(R.id.container) is Shell }
    }

    @After
    fun stop() {
        // stop() clears the property, so the 20 set by the episode test does not carry into a
        // later test.
        System.clearProperty("mpv.stub.duration")
        // Wrapped in runCatching, so a failure while popping does not replace the test's own
        // result.
        runCatching { activity.supportFragmentManager.popBackStackImmediate() }
    }

    /**
     * commit() writes at once, so the engine name is stored before open() starts the player.
     */
    private fun engine(name: String) =
        app.getSharedPreferences("apex.playback", 0).edit().putString("engine", name).commit()

    /**
     * runBlocking makes the test thread wait for the repository. It returns up to 50 items of the
     * type, from one category when one is given.
     */
    private fun items(type: ContentType, category: String? = null) = runBlocking {
        StreamSyncRepository(app).run { if (category == null) getStreamsOfType(type, 50) else getStreamsFor(type, category, 50) }
    }

    /** Opens [item] the way cards, detail and home do; returns the player screen. */
    private fun open(item: ContentItem, parent: ContentItem? = null): PlayerFragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.container)!!
        // resumeSeries gives an episode its series as parent, as home's continue-watching does.
        PlayerLauncher.openPlayer(host, item, resumeSeries = parent)
        TestSession.await { activity.supportFragmentManager.findFragmentById(R.id.container) is PlayerFragment }
        return activity.supportFragmentManager.findFragmentById(R.id.container) as PlayerFragment
    }

    /** The mpv engine of [f]; hands it the surface Robolectric never creates and waits for the load. */
    private fun mpv(f: PlayerFragment, url: String): MpvPlayer {
        // The cast only holds after engine("MPV").
        val m = f.player!!.engine as MpvPlayer
        // Posts a DispatchTask carrying a new Surface to the engine's handler. It then waits until
        // mpv's "path" equals the url and the player is playing.
        m.mpvHandler.post(DispatchTask(m, 8, Surface(SurfaceTexture(0))))
        TestSession.await { m.mpv.getPropertyString("path") == url && m.isPlaying() }
        return m
    }

    /**
     * Polls for an exact position, so a seek has to land on the exact millisecond expected.
     */
    private fun MpvPlayer.awaitAt(ms: Long) = TestSession.await { currentPosition == ms }

    private fun leave() {
        activity.onBackPressedDispatcher.onBackPressed()
        TestSession.await { activity.supportFragmentManager.findFragmentById(R.id.container) is Shell }
    }

    private fun key(code: Int) {
        val now = SystemClock.uptimeMillis()
        // DOWN then UP with the same times make one press; the idle after it runs the handlers
        // before the test asserts.
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0))
        activity.dispatchKeyEvent(KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The first saved entry with both this id and type, or null when none exists.
     */
    private fun saved(id: String, type: ContentType) = resume.loadProgress().firstOrNull { it.id == id && it.type == type }

    @Test
    fun aMovieOpensItsStreamOnTheChosenEngineFromTheSavedPosition() {
        val movie = items(ContentType.MOVIE).first()
        // The entry puts the movie at 95 000 ms; both engines are expected to resume from there.
        val saved = listOf(Progress(movie.id, ContentType.MOVIE, movie.name, null, movie.url, 95_000, 3_600_000, 1, null))
        resume.saveProgress(saved)

        // An unknown engine name falls back to the default, ExoPlayer.
        engine("VLC")
        var f = open(movie)
        val exo = (f.player!!.engine as ExoMediaPlayer).exoPlayer
        assertEquals(movie.url, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The 20 s window lets playback move on past 95 000 before the position is read.
        assertTrue("at ${exo.currentPosition}", exo.currentPosition in 95_000L..115_000L)
        leave()

        // Leaving near the end of the stand-in's short file drops the entry, so it is saved again.
        resume.saveProgress(saved)
        engine("MPV")
        f = open(movie)
        val m = mpv(f, movie.url)
        TestSession.await { m.currentPosition in 95_000L..150_000L }
    }

    @Test
    fun playPauseAndTheSeekButtonsMoveTheEngine() {
        engine("MPV")
        val movie = items(ContentType.MOVIE).first()
        resume.saveProgress(listOf(Progress(movie.id, ContentType.MOVIE, movie.name, null, movie.url, 60_000, 3_600_000, 1, null)))
        val f = open(movie)
        val m = mpv(f, movie.url)
        val b = f.binding!!

        b.playPauseButton.performClick()
        // The pause is confirmed both by the player and by mpv's own "pause" property.
        TestSession.await { !m.isPlaying() && m.mpv.getPropertyBoolean("pause") == true }
        val at = m.currentPosition
        b.rewindButton.performClick()
        // Rewind goes back 10 s and forward goes ahead 30 s. Paused at 61 000, rewind lands on 51
        // 000 and forward on 81 000, that is at + 20 000.
        m.awaitAt(at - 10_000)
        b.forwardButton.performClick()
        m.awaitAt(at + 20_000)
        b.playPauseButton.performClick()
        TestSession.await { m.isPlaying() }

        // With the controls shown, the remote's media keys act as the buttons do.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        TestSession.await { !m.isPlaying() && m.mpv.getPropertyBoolean("pause") == true }
        val paused = m.currentPosition
        key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
        // The fast-forward key moves 30 s, as the forward button does.
        m.awaitAt(paused + 30_000)
    }

    @Test
    fun leavingSavesTheProgressThatHomeContinuesFrom() {
        engine("MPV")
        val movie = items(ContentType.MOVIE).first()
        val f = open(movie)
        val m = mpv(f, movie.url)
        f.binding!!.forwardButton.performClick()
        // The 30 s jump takes the position past the 15 s under which nothing is saved.
        TestSession.await { m.currentPosition >= 30_000 }
        leave()

        assertTrue(saved(movie.id, ContentType.MOVIE)!!.positionMs >= 30_000)
        val shell = activity.supportFragmentManager.findFragmentById(R.id.container) as Shell
        val home = shell.childFragmentManager.findFragmentById(R.id.host) as Dashboard
        // Waits up to 20 s for the first shelf of home's ReadyState to be "continue".
        TestSession.await(20_000) { (home.viewModel.state.value as? ReadyState)?.shelves?.firstOrNull()?.id == "continue" }
        val shelf = (home.viewModel.state.value as ReadyState).shelves.first()
        assertEquals(listOf(movie.id), shelf.items.map { it.id })
        assertEquals(movie.url, shelf.items[0].url)
    }

    @Test
    fun progressIsSavedOnlyForUnfinishedVideoPastFifteenSeconds() {
        engine("MPV")
        val movies = items(ContentType.MOVIE)
        // Under 15 s nothing is stored.
        var f = open(movies[0])
        mpv(f, movies[0].url)
        leave()
        // This movie is left right after it loads, still under 15 s, so no entry may exist.
        assertNull(saved(movies[0].id, ContentType.MOVIE))

        // Within the last 120 s the item counts as finished and its entry is removed.
        val done = movies[1]
        // At 3 500 000 of 3 600 000, 100 s are left, which is inside the last 120 s.
        resume.saveProgress(listOf(Progress(done.id, ContentType.MOVIE, done.name, null, done.url, 3_500_000, 3_600_000, 1, null)))
        f = open(done)
        val played = mpv(f, done.url)
        TestSession.await { played.currentPosition >= 3_500_000 }
        leave()
        assertNull(saved(done.id, ContentType.MOVIE))

        // Live channels are never stored.
        val channel = items(ContentType.LIVE).first()
        f = open(channel)
        val m = mpv(f, channel.url)
        f.binding!!.forwardButton.performClick()
        TestSession.await { m.currentPosition >= 30_000 }
        leave()
        // An empty list also confirms that the two movies above left nothing behind.
        assertTrue(resume.loadProgress().isEmpty())
    }

    @Test
    fun theNextEpisodeButtonAndTheEndOfAnEpisodePlayTheNextOne() {
        engine("MPV")
        System.setProperty("mpv.stub.duration", "20")
        val series = items(ContentType.SERIES).first { it.name.startsWith("Harbour Lights") }
        val base = Stubs.xtream()
        // Episode "3011" is built by hand, with its url under the stub server's series path.
        val first = ContentItem("3011", "Arrival", "$base/series/demo/demo/3011.mp4", ContentType.SERIES, imageUrl = null)
        // As home's continue-watching opens an episode: with its series as parent, no seasons yet.
        val f = open(first, ContentItem(series.id, "", "", ContentType.SERIES, imageUrl = null))
        val m = mpv(f, first.url)
        // The test waits for two episode groups and a visible next button before clicking.
        TestSession.await { f.groups.size == 2 && f.binding!!.nextButton.visibility == android.view.View.VISIBLE }

        f.binding!!.nextButton.performClick()
        TestSession.await { m.mpv.getPropertyString("path") == "$base/series/demo/demo/3012.mp4" }
        assertEquals("3012", f.item.id)

        // At the end of an episode a 10 s countdown plays the next one, here across seasons.
        f.binding!!.nextButton.performClick()
        TestSession.await { f.item.id == "3013" && m.isPlaying() }
        f.binding!!.forwardButton.performClick()
        TestSession.await { f.hintSeconds == 10 }
        // Advances the main looper clock 11 s, past the 10 s countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        // The next item comes from the other group, so the player crosses into the next season.
        TestSession.await { m.mpv.getPropertyString("path") == "$base/series/demo/demo/3021.mkv" }
        assertEquals("3021", f.item.id)
        // Once the next episode starts, the button is back to the seek hint text.
        assertEquals(f.getString(R.string.controller_seek_hint), f.binding!!.nextButton.text.toString())
    }

    @Test
    fun aMediaKeyShowsTheControlsAndChannelKeysZapToTheNextChannelOfTheList() {
        val news = items(ContentType.LIVE, "1")
        val f = open(news[0])
        // The source list must match the category's channels, since channel keys move within it.
        TestSession.await { f.sourceList.size == news.size }
        // No engine is written in this test, so the cast expects the default ExoPlayer.
        val exo = (f.player!!.engine as ExoMediaPlayer).exoPlayer
        TestSession.await { exo.playWhenReady }

        // During the hint a media key shows the controls and focuses play/pause, and playback goes on.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
        assertFalse(f.controlsHidden)
        assertTrue(f.binding!!.playPauseButton.isFocused)
        // The key brings up the controls without pausing playback.
        assertTrue(exo.playWhenReady)

        key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(news[1].id, f.item.id)
        assertEquals(news[1].url, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        // The list wraps round, and down goes back.
        key(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(news[0].url, exo.currentMediaItem!!.localConfiguration!!.uri.toString())
        key(KeyEvent.KEYCODE_CHANNEL_DOWN)
        assertEquals(news[1].id, f.item.id)
    }
}
