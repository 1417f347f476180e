package com.cytavex.tv

import android.content.Context
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import app.data.LoginResponse
import app.data.StreamSyncRepository
import app.data.LoginRepository
import app.data2.Playlist
import app.home.LoadingState
import kotlinx.coroutines.runBlocking

/** Test set-up through the app's own paths: a login on the Xtream stand-in, then a sync. */
object TestSession {

    /** Logs in as demo/demo on the stand-in; the playlist becomes the active one. */
    @JvmStatic
    fun signIn(context: Context, name: String = "Home"): Playlist = runBlocking {
        (LoginRepository(context).login(name, Stubs.xtream(), "demo", "demo") as LoginResponse.Success).playlist
    }

    /** Logs in and syncs the whole catalogue into the database. */
    @JvmStatic
    fun signInAndSync(context: Context): Playlist {
        val playlist = signIn(context)
        runBlocking { StreamSyncRepository(context).refreshWithStamp(true) }
        return playlist
    }

    /**
     * Waits until the home that [activity] shows is past its catalogue sync. A sync still running
     * when a test ends is dropped with the main looper's queue and keeps the sync lock for good.
     */
    @JvmStatic
    fun awaitHome(activity: FragmentActivity) = await(30_000) {
        val shell = activity.supportFragmentManager.findFragmentById(R.id.container) as? app.home2.HomeFragment
        val home = shell?.childFragmentManager?.findFragmentById(R.id.host) as? app.home.HomeFragment
        home != null && home.viewModel.state.value !is LoadingState
    }

    /** How many catalogue rows are stored under [playlistId]. */
    @JvmStatic
    fun storedRows(context: Context, playlistId: String): Int =
        runBlocking { StreamSyncRepository(context).streamDao.countRows(playlistId) }

    /**
     * Forgets the view model factory that lifecycle keeps in a static: it holds the Application of
     * the first test in this JVM, whose preferences later tests would otherwise write to.
     */
    @JvmStatic
    fun freshViewModelFactory() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Lets main-looper time pass until [done] holds (background work runs meanwhile); fails
     * after [timeoutMs].
     */
    @JvmStatic
    fun await(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
