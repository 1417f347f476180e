package com.cytavex.tv.ui

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.data.StreamSyncRepository
import app.data.db.LazyFactory
import app.data2.PlaylistStore
import app.login.LoginFragment
import app.startup.launchCheck
import app.startup.resolveSource
import app.startup.validate
import app.ui.ActivityController
import com.cytavex.tv.R
import com.cytavex.tv.data.backend.ApexBackend
import com.cytavex.tv.data.backend.BackendException
import kotlinx.coroutines.launch
import showcase.ShowcaseFragment

/**
 * The single activity: the login form while no playlist is saved, the home shell otherwise. The
 * start-up checks of app/startup run on its lifecycle.
 */
class MainActivity : AppCompatActivity() {

    @Suppress("UNCHECKED_CAST")
    private val controller by lazy(LazyFactory(1, this) as () -> ActivityController)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportFragmentManager.addOnBackStackChangedListener(controller::coverScreens)
        val playlists = PlaylistStore(this).getPlaylists()
        if (savedInstanceState == null) {
            if (playlists.isEmpty()) signOut() else showHomeScreen()
        } else {
            // The screens that a restart restores are covered as after a back-stack change.
            controller.coverScreens()
        }
        lifecycleScope.launch { validate() }
        // Catalogues still cached for playlists that are no longer saved (after a sign-out or a
        // reset) are cleared.
        (StreamSyncRepository(this).syncedPlaylistIds() - playlists.map { it.id }.toSet())
            .forEach { lifecycleScope.launch { resolveSource(it) } }
        lifecycleScope.launch { launchCheck() }
    }

    /** Shows the home shell of the active playlist, in its theme. */
    fun showHomeScreen() {
        PlaylistStore(this).applyActiveTheme()
        controller.reset(app.home2.HomeFragment())
    }

    /**
     * Asks the provider backend about the active playlist's account. When it is active, the
     * provider's name, logo, days, hosts and colours are kept with the playlist, its showcase and
     * contacts cached, and true is returned. A playlist without a provider code is not checked;
     * a refusal or an inactive account is told to the user; an unreachable backend says nothing.
     */
    suspend fun checkAccountStatus(): Boolean {
        val store = PlaylistStore(this)
        val code = store.getProviderCode() ?: return false
        val payload = try {
            ApexBackend().checkStatus(code)
        } catch (e: BackendException) {
            if (e.refused) Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
            return false
        }
        if (!payload.isActive) {
            Toast.makeText(this, getString(R.string.account_inactive, payload.status.orEmpty()), Toast.LENGTH_LONG).show()
            return false
        }
        val colors = PlaylistStore.themeColorKeys.zip(
            listOf(payload.primaryColor, payload.secondaryColor, payload.accentColor, payload.backgroundColor, payload.surfaceColor, payload.textColor)
        ).toMap()
        store.savePlaylists(
            store.getPlaylists().map {
                if (it.id != store.getActiveId()) it
                else it.copy(
                    providerName = payload.name, providerLogo = payload.logo, daysLeftDirectory = payload.daysLeft,
                    colors = colors, hosts = payload.hostCandidates(),
                )
            },
            store.getActiveId(),
        )
        store.saveProvider(payload)
        store.applyActiveTheme()
        return true
    }

    /** The provider's greeting over the current screen, when one is due. */
    fun showFeedDialog() {
        ShowcaseFragment.showIfDue(this)
    }

    /** Back to the login form, with nothing to go back to. */
    fun signOut() {
        controller.reset(LoginFragment())
    }
}
