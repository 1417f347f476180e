/*
 * Keeps a list of provider playlists and the id of the active one in the `apex.session`
 * preferences, stored as one JSON array of objects. On construction it moves legacy single-account
 * keys into a one-entry list. [getPlaylists] parses that array again on every call, and the
 * getters for the active playlist, its credentials, provider fields and theme all build on
 * [getActivePlaylist]. Every playlist write goes through [savePlaylists], which rewrites the whole
 * array and the active id together. [saveProvider] separately caches a provider's showcase and
 * contacts in the `showcase` preferences, under keys that [ShowcaseCache] reads back.
 */
package app.data2

import android.content.Context
import app.theme.ThemeColors
import app.xtream.api.XtreamAccount
import com.cytavex.tv.data.backend.ProviderPayload
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * Multi-playlist registry: each added provider (Xtream account) is stored as a [Playlist] (the
 * credentials + a stable id + optional display name + optional per-provider theme colours).
 * Persisted as a JSON array at the `apex.session` key `playlists`; one is "active" (`active_id`)
 * and everything reads the ACTIVE one.
 *
 * Single-playlist users keep working because [init] migrates any legacy `server`/`username`/...
 * keys into a one-item registry on first access.
 */
class PlaylistStore(context: Context) {
    val appContext = context.applicationContext
    val sessionPrefs = context.applicationContext.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE)
    /** The same session preferences as [sessionPrefs]. */
    val prefs get() = sessionPrefs

    /** Signs out by clearing the session preferences. */
    fun signOut() = sessionPrefs.edit().clear().apply()

    /**
     * Runs only while `playlists` is absent; once [savePlaylists] has written that key, later
     * instances skip the migration entirely.
     */
    init {
        // One-time migration from the single-playlist era.
        if (!sessionPrefs.contains(KEY_PLAYLISTS)) {
            // A blank or missing legacy server means there is nothing to migrate, matching
            // [getPlaylists], which also drops entries with a blank server.
            val server = sessionPrefs.getString("server", null)?.takeIf { it.isNotBlank() }
            if (server != null) {
                val username = sessionPrefs.getString("username", null).orEmpty()
                val id = UUID.randomUUID().toString()
                val name = sessionPrefs.getString("profile_name", "").orEmpty()
                val password = sessionPrefs.getString("password", "").orEmpty()
                val code = sessionPrefs.getString("provider_code", null)
                val providerName = sessionPrefs.getString("provider_name", null)
                val providerLogo = sessionPrefs.getString("provider_logo", null)
                // Int.MIN_VALUE marks "no value", the same sentinel [savePlaylists] writes for a
                // null daysLeft and [getPlaylists] maps back to null; likewise an expiry of 0 or
                // less reads as absent.
                val daysLeft = sessionPrefs.getInt("days_left", Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE }
                val expiry = sessionPrefs.getLong("server_expiry", 0L).takeIf { it > 0L }
                // The map always holds all six colour keys, with null for any that were never set,
                // so [applyActiveTheme] can look each one up directly.
                val colors = themeColorKeys.associateWith { sessionPrefs.getString(it, null) }
                val migrated = Playlist(
                    id, name, server, username, password, code, providerName, providerLogo,
                    daysLeft, expiry, colors, emptyList(),
                )
                // The new entry becomes active, so [getActivePlaylist] returns it straight away.
                savePlaylists(listOf(migrated), activeId = id)
                // The legacy colour keys are not in this removal list and stay in the preferences.
                sessionPrefs.edit().apply {
                    listOf(
                        "server", "username", "password", "profile_name", "provider_code",
                        "provider_name", "provider_logo", "days_left", "server_expiry",
                    ).forEach { remove(it) }
                    apply()
                }
            }
        }
    }

    fun getPlaylists(): List<Playlist> {
        val raw = sessionPrefs.getString(KEY_PLAYLISTS, null) ?: return emptyList()
        // Unparseable JSON yields an empty list rather than an exception, so callers see "no
        // playlists".
        val arr = runCatching { JSONArray(raw) }.getOrNull() ?: return emptyList()
        val out = ArrayList<Playlist>()
        for (i in 0 until arr.length()) {
            val o = arr.optJSONObject(i) ?: continue
            // Objects with a blank server are skipped silently. A stored list of three entries
            // with one blank server therefore reads back as two.
            val server = o.optString("server").takeIf { it.isNotBlank() } ?: continue
            out.add(
                Playlist(
                    id = o.optString("id"),
                    name = o.optString("name"),
                    server = server,
                    username = o.optString("username"),
                    password = o.optString("password"),
                    code = o.optString("code").takeIf { it.isNotBlank() },
                    providerName = o.optString("providerName").takeIf { it.isNotBlank() },
                    providerLogo = o.optString("providerLogo").takeIf { it.isNotBlank() },
                    daysLeftDirectory = o.optInt("daysLeft", Int.MIN_VALUE).takeIf { it != Int.MIN_VALUE },
                    serverExpirySeconds = o.optLong("expiry", 0L).takeIf { it > 0L },
                    colors = themeColorKeys.associateWith { o.optString(it).takeIf { s -> s.isNotBlank() } },
                    hosts = buildList {
                        // A missing `hosts` array gives an empty list, and blank host strings are
                        // dropped.
                        o.optJSONArray("hosts")?.let { h ->
                            for (j in 0 until h.length()) h.optString(j).takeIf { s -> s.isNotBlank() }?.let { add(it) }
                        }
                    },
                )
            )
        }
        return out
    }

    fun getActiveId(): String? = sessionPrefs.getString(KEY_ACTIVE_ID, null)

    /**
     * Falls back to the first playlist when the stored active id is null or no longer matches any
     * entry. Example: ids [A, B] with active id X gives A. It returns null only when the list is
     * empty.
     */
    fun getActivePlaylist(): Playlist? {
        val all = getPlaylists()
        return all.firstOrNull { it.id == getActiveId() } ?: all.firstOrNull()
    }

    /** The active playlist's Xtream credentials. */
    fun getActiveCredentials(): XtreamAccount? =
        getActivePlaylist()?.let { XtreamAccount(serverUrl = it.server, username = it.username, password = it.password) }

    /**
     * Pushes the active playlist's theme colours into [ThemeColors]; falls back to the default
     * palette when the playlist has no colour set.
     */
    fun applyActiveTheme() {
        val colors = getActivePlaylist()?.colors
        // The custom branch is taken only if at least one colour is non-blank. A map whose six
        // values are all null or blank uses the fixed palette below.
        if (colors != null && colors.values.any { !it.isNullOrBlank() }) {
            // Each colour that is missing or that ThemeColors.parseColor rejects falls back to the
            // same constant the default palette below uses. Primary and accent fall back later, at
            // the assignment.
            val background = ThemeColors.parseColor(colors["c_background"]) ?: -16777216
            val surface = ThemeColors.parseColor(colors["c_surface"]) ?: -16051952
            val secondary = ThemeColors.parseColor(colors["c_secondary"]) ?: -15458789
            val primary = ThemeColors.parseColor(colors["c_primary"])
            val accent = ThemeColors.parseColor(colors["c_accent"])
            val text = ThemeColors.parseColor(colors["c_text"]) ?: -459525
            ThemeColors.background = background
            ThemeColors.surface = surface
            ThemeColors.secondary = secondary
            // The derived shades are blended from the resolved text colour with secondary or
            // surface at fixed weights, so they follow whatever overrides were applied.
            ThemeColors.secondaryLight = ThemeColors.blend(0.07f, text, secondary)
            ThemeColors.secondaryLighter = ThemeColors.blend(0.14f, text, secondary)
            ThemeColors.primary = primary ?: -12612740
            ThemeColors.accent = accent ?: -8797757
            ThemeColors.text = text
            ThemeColors.textMuted = ThemeColors.blend(0.62f, text, surface)
            ThemeColors.textFaint = ThemeColors.blend(0.38f, text, surface)
            ThemeColors.isCustom = true
            return
        }
        // Default palette; isCustom=false tells callers that no playlist colours are in effect.
        ThemeColors.background = -16777216
        ThemeColors.surface = -16051952
        ThemeColors.secondary = -15458789
        ThemeColors.secondaryLight = -14997467
        ThemeColors.secondaryLighter = -14734295
        ThemeColors.primary = -12612740
        ThemeColors.accent = -8797757
        ThemeColors.text = -459525
        ThemeColors.textMuted = -8481135
        ThemeColors.textFaint = -11640740
        ThemeColors.isCustom = false
    }

    /** The active playlist's registered IPTV-hub code. */
    fun getProviderCode(): String? = getActivePlaylist()?.code?.takeIf { it.isNotBlank() }

    /** The active provider's user-facing display name + logo, sourced from the playlist. */
    fun getProviderName(): String? = getActivePlaylist()?.providerName?.takeIf { it.isNotBlank() }
    fun getProviderLogo(): String? = getActivePlaylist()?.providerLogo?.takeIf { it.isNotBlank() }

    /** Point one playlist at another server. Returns the updated entry, or null if its id wasn't found. */
    fun updateServer(id: String, server: String): Playlist? {
        val list = getPlaylists().toMutableList()
        val idx = list.indexOfFirst { it.id == id }
        if (idx < 0) return null
        // Only the server field changes and the active id is written back unchanged. Example:
        // updating B's server while A is active leaves A active.
        val updated = list[idx].copy(server = server)
        list[idx] = updated
        savePlaylists(list, activeId = getActiveId())
        return updated
    }

    /** Remove a playlist; if it was active, activate the first remaining one. */
    fun removePlaylist(id: String) {
        val remaining = getPlaylists().filterNot { it.id == id }
        // The active id moves only if the removed playlist was active. Example: [A, B, C] with B
        // active, removing B activates A; removing C keeps B. Removing the last playlist gives
        // null, which clears `active_id`.
        val newActive = if (getActiveId() == id) remaining.firstOrNull()?.id else getActiveId()
        savePlaylists(remaining, activeId = newActive)
    }

    // --- persistence ---------------------------------------------------------

    fun savePlaylists(list: List<Playlist>, activeId: String?) {
        // Field names here must match those read in [getPlaylists]. Nulls are written as "",
        // Int.MIN_VALUE or 0 so that the reader turns them back into null.
        val arr = JSONArray()
        for (p in list) {
            arr.put(
                JSONObject()
                    .put("id", p.id)
                    .put("name", p.name)
                    .put("server", p.server)
                    .put("username", p.username)
                    .put("password", p.password)
                    .put("code", p.code.orEmpty())
                    .put("providerName", p.providerName.orEmpty())
                    .put("providerLogo", p.providerLogo.orEmpty())
                    .put("daysLeft", p.daysLeftDirectory ?: Int.MIN_VALUE)
                    .put("expiry", p.serverExpirySeconds ?: 0L)
                    .apply { p.colors?.forEach { (k, v) -> put(k, v.orEmpty()) } }
                    .put("hosts", JSONArray(p.hosts))
            )
        }
        // Both keys go into one editor and are applied asynchronously, so the list and the active
        // id are stored together.
        sessionPrefs.edit().apply {
            putString(KEY_PLAYLISTS, arr.toString())
            if (activeId == null) remove(KEY_ACTIVE_ID) else putString(KEY_ACTIVE_ID, activeId)
            apply()
        }
    }

    /**
     * Cache the provider's showcase (keyed by code, only when it changed, bumping the showcase
     * version) and its contacts map.
     */
    fun saveProvider(provider: ProviderPayload) {
        // A null code stores nothing; a blank code skips both the showcase and the contacts
        // blocks.
        val code = provider.code ?: return
        provider.showcase?.let { sc ->
            if (code.isNotBlank()) {
                runCatching {
                    val json = sc.toJson().toString()
                    val prefs = appContext.applicationContext.getSharedPreferences("showcase", Context.MODE_PRIVATE)
                    // The serialized showcase is compared with the stored string. Only a real
                    // change writes it under `s_`+trimmed lowercase code and increments
                    // showcaseVersion, so collectors of [ShowcaseCache.versionFlow] react only to
                    // new content.
                    if (prefs.getString(ShowcaseCache.showcasePrefKey(code), null) != json) {
                        prefs.edit().putString(ShowcaseCache.showcasePrefKey(code), json).apply()
                        ShowcaseCache.showcaseVersion.value = ShowcaseCache.showcaseVersion.value + 1
                    }
                }
            }
        }
        // Always overwritten with the latest provider's contacts.
        provider.contacts?.let { c ->
            if (code.isNotBlank()) {
                // Any exception while building or writing the contacts is swallowed by
                // runCatching, and the previous value then stays stored.
                runCatching {
                    // Stored under `c_`+trimmed lowercase code, the key
                    // [ShowcaseCache.getContacts] reads. That reader trims the values and drops
                    // empty ones.
                    val map = JSONObject().also { o -> for ((k, v) in c) o.put(k, v) }
                    appContext.applicationContext.getSharedPreferences("showcase", Context.MODE_PRIVATE)
                        .edit().putString("c_${code.trim().lowercase()}", map.toString()).apply()
                }
            }
        }
    }

    companion object {
        /**
         * Preference file name shared by the `playlists` and `active_id` keys and by the legacy
         * keys the migration reads.
         */
        private const val SESSION_NAME = "apex.session"
        private const val KEY_PLAYLISTS = "playlists"
        private const val KEY_ACTIVE_ID = "active_id"

        /** Keys of the per-provider theme colour overrides. */
        val themeColorKeys = listOf("c_primary", "c_secondary", "c_accent", "c_background", "c_surface", "c_text")
    }
}
