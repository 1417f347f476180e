package com.cytavex.tv.data.backend

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.ByteString.Companion.decodeBase64
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Picks the backend base address for the app to talk to.
 *
 * The addresses ship inside the app ([builtIn]) and are refreshed from a DNS TXT record
 * read over DNS-over-HTTPS: once a day the record is asked again and, if the signed answer
 * is newer, its hosts are used as well.
 *
 * The answer is one TXT string:
 *
 *     v1;t=<time>;h=<host,host,...>;s=<base64 Ed25519 signature>
 *
 * The signature over `addr1|<app>|<time>|<hosts>` is checked against [PUBLIC_KEY].
 */
class BackendAddresses(
    builtIn: List<String>,
    private val store: Store,
    private val dns: OkHttpClient = dnsClient,
    private val services: List<String> = DNS_SERVICES,
    private val background: Executor = backgroundReads,
    private val now: () -> Long = System::currentTimeMillis,
) {

    /** A snapshot of the signed list: its hosts and its signed time. */
    data class SignedListView(val hosts: List<String>, val time: Long)

    class SignedList(val text: String, val hosts: List<String>, val time: Long)

    /** Small key-value store for the list DNS handed us. */
    interface Store {
        fun long(key: String): Long
        fun putLong(key: String, value: Long)
        fun putString(key: String, value: String)
        fun string(key: String): String?
    }

    data class Reply(val code: Int, val body: String, val serverTime: String?)

    class MemoryStore : Store {
        private val strings = HashMap<String, String>()
        private val longs = HashMap<String, Long>()
        /**
         * A missing key reads as 0, so a list that was never read always counts as stale.
         */
        @Synchronized override fun long(key: String): Long = longs[key] ?: 0L
        @Synchronized override fun putLong(key: String, value: Long) { longs[key] = value }
        @Synchronized override fun putString(key: String, value: String) { strings[key] = value }
        @Synchronized override fun string(key: String): String? = strings[key]
    }

    private val builtIn = builtIn.map { it.trim().trimEnd('/') }.distinct()

    private var held: SignedList? = null
    private var heldText: String? = null
    private var lastRead = 0L

    /**
     * Calls [attempt] with each base in turn until one answers with a JSON object.
     * A base that answers with JSON is remembered and tried first next time.
     */
    fun send(attempt: (String) -> Reply): Reply {
        val tried = HashSet<String>()
        var firstReply: Reply? = null
        var lastError: IOException? = null

        fun tryEach(bases: List<String>): Reply? {
            for (base in bases) {
                // The set spans both passes, so the second pass tries only hosts the DNS list
                // added.
                if (!tried.add(base)) continue
                try {
                    val reply = attempt(base)
                    // Only a body starting with "{" counts as success. The first non-JSON reply is
                    // kept so it can be returned if nothing better answers.
                    if (reply.body.trimStart().startsWith("{")) {
                        remember(base)
                        return reply
                    }
                    if (firstReply == null) firstReply = reply
                } catch (e: IOException) {
                    lastError = e
                }
            }
            return null
        }

        val reply = tryEach(bases())
        if (reply != null) {
            readLaterIfStale()
            return reply
        }
        // Only when no base answered with JSON does the caller wait on DNS here, on its own
        // thread. A true result means a verified list was read, so newly listed hosts get one
        // pass.
        if (read()) {
            val retried = tryEach(bases())
            if (retried != null) return retried
        }
        // A non-JSON reply is preferred over an error. Exceptions other than IOException from
        // attempt are not caught and propagate.
        return firstReply ?: throw (lastError ?: IOException("No directory address answered"))
    }

    /** All bases to try, in order: cached good host, shipped addresses, DNS list. */
    @Synchronized
    private fun bases(): List<String> {
        // The list is re-parsed and re-verified only when the stored text differs from the last
        // one loaded.
        load(store.string(KEY_LIST))
        val fallback = builtIn
        // DNS hosts carry no scheme, unlike the shipped addresses, so https is added here.
        val listed = held?.hosts.orEmpty().map { "https://$it" }
        val primary = fallback + listed
        // A remembered base is used only while it is still in the shipped or DNS lists.
        val preferred = store.string(KEY_IN_USE)?.takeIf { it in primary }
        val cached = preferred?.let { listOf(it) }.orEmpty()
        return (cached + primary).distinct()
    }

    /** Asks one resolver: whether its answer was usable, and the newest verified list in it. */
    private fun ask(service: String): Pair<Boolean, SignedList?> {
        return runCatching {
            val url = service.toHttpUrlOrNull() ?: return false to null
            val request = Request.Builder()
                .url(
                    url.newBuilder()
                        .addQueryParameter("name", RECORD)
                        .addQueryParameter("type", "TXT")
                        .build()
                )
                .header("Accept", "application/dns-json")
                .build()
            dns.newCall(request).execute().use { response ->
                if (response.code != 200) return false to null
                // An empty or non-JSON body throws, and runCatching turns that into an unusable
                // answer.
                val json = JSONObject(response.body?.string() ?: "")
                // A body without Status is not treated as a DNS JSON answer. One without Answer
                // still counts as usable, with no list.
                if (!json.has("Status")) return false to null
                val answers = json.optJSONArray("Answer") ?: return true to null
                var best: SignedList? = null
                for (i in 0 until answers.length()) {
                    val answer = answers.optJSONObject(i)
                    // 16 is the TXT record type
                    if (answer != null && answer.optInt("type") == 16) {
                        val list = parseList(txtText(answer.optString("data")))
                        if (list != null && (best == null || list.time > best.time)) {
                            best = list
                        }
                    }
                }
                true to best
            }
        }.getOrDefault(false to null)
    }

    private fun load(text: String?) {
        if (text != null && text != heldText) {
            heldText = text
            held = parseList(text)
        }
    }

    private fun read(): Boolean {
        synchronized(this) {
            // lastRead lives only in memory, so the first read after start is never throttled.
            if (services.isEmpty() || lastRead != 0L && now() - lastRead < READ_AGAIN_AFTER_MS) return false
            lastRead = now() // mark done now, before waiting on the network, so other callers do not start another read meanwhile
        }
        // every resolver asks the same record, so one verified reading settles
        var answered = 0
        for (service in services) {
            val reading = ask(service)
            val usable = reading.first
            val list = reading.second
            // Sticky flag: once any resolver gives a usable answer, it stays 1 even if later ones
            // fail.
            answered = if (answered != 0 || usable) 1 else 0
            if (list != null) {
                synchronized(this) {
                    load(store.string(KEY_LIST)) // pick up a list stored meanwhile before comparing times
                    val current = held
                    // An equal time also replaces the held list, so a re-signed list with the same
                    // time still takes over.
                    if (current == null || list.time >= current.time) {
                        held = list
                        heldText = list.text
                        store.putString(KEY_LIST, list.text)
                    }
                    store.putLong(KEY_READ_AT, now())
                }
                return true
            }
        }
        // The time is stamped only when some resolver answered, even without a valid list. That
        // defers the daily background read. If every resolver failed, the next send may ask again
        // after five minutes.
        if (answered != 0) synchronized(this) { store.putLong(KEY_READ_AT, now()) }
        return false
    }

    private fun readLaterIfStale() {
        if (!services.isEmpty() && now() - store.long(KEY_READ_AT) >= FRESH_FOR_MS) {
            // Failures on the background thread are swallowed.
            background.execute { runCatching { read() } }
        }
    }

    private fun remember(base: String) {
        synchronized(this) {
            if (store.string(KEY_IN_USE) != base) store.putString(KEY_IN_USE, base)
        }
    }

    companion object {
        /** DNS answers stay fresh for a day before they are looked up again. */
        private const val FRESH_FOR_MS = 24L * 60L * 60L * 1000L

        /** Minimum gap between two DNS reads: five minutes. */
        private const val READ_AGAIN_AFTER_MS = 5L * 60L * 1000L

        private const val PUBLIC_KEY = "6o8ScilpVIwvPwGSfVTcTJ1g/bXbAwURmLD9zm/pq+s="
        private const val APP = "tv"
        private const val KEY_LIST = "backend_address_list"
        private const val KEY_READ_AT = "backend_address_read_at"
        private const val KEY_IN_USE = "backend_address_in_use"

        const val RECORD = "_addr.directory.example"

        /**
         * The one setting for where the backend and its DNS-over-HTTPS lookups are reached: the
         * system property apex.backend, else the stand-in on this machine (stubs/backend).
         */
        val BASE_ADDRESS: String = System.getProperty("apex.backend") ?: "http://127.0.0.1:8790"

        /** DNS-over-HTTPS resolvers asked in order for the [RECORD] TXT record. */
        val DNS_SERVICES = listOf(
            "$BASE_ADDRESS/resolve",
            "$BASE_ADDRESS/dns-query",
        )

        val FALLBACK_URLS = listOf("$BASE_ADDRESS/fallback")

        // Lowercase host name: 4-100 characters, dot-separated labels, a 2-24 letter top-level part.
        private val HOST = Regex("^(?=.{4,100}$)(?:[a-z0-9](?:[a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z]{2,24}$")
        /**
         * At most 12 digits, so toLong cannot overflow.
         */
        private val TIME = Regex("^\\d{1,12}$")
        private val QUOTED = Regex("\"((?:[^\"\\\\]|\\\\.)*)\"")
        private val ESCAPE = Regex("\\\\(.)")

        private val dnsClient: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .callTimeout(10, TimeUnit.SECONDS)
                .build()
        }

        private val backgroundReads: Executor by lazy {
            // A single daemon thread serializes background reads and does not keep the process
            // alive.
            Executors.newSingleThreadExecutor(BackendThreadFactory())
        }

        @JvmStatic
        fun newBackgroundThread(r: Runnable): Thread = Thread(r, "backend-addresses").apply { isDaemon = true }

        @Volatile private var appStore: Store? = null

        /**
         * appStore is read on first access, so install must run before that, or addresses are kept
         * only in memory.
         */
        val shared: BackendAddresses by lazy {
            BackendAddresses(
                listOf(BASE_ADDRESS) + FALLBACK_URLS,
                appStore ?: MemoryStore(),
                services = DNS_SERVICES,
            )
        }

        /** Use [context]'s shared preferences for stored addresses. */
        fun install(context: Context) {
            val prefs = context.applicationContext.getSharedPreferences("backend_addresses", Context.MODE_PRIVATE)
            appStore = object : Store {
                override fun long(key: String): Long = prefs.getLong(key, 0L)
                override fun putLong(key: String, value: Long) { prefs.edit().putLong(key, value).apply() }
                override fun putString(key: String, value: String) { prefs.edit().putString(key, value).apply() }
                override fun string(key: String): String? = prefs.getString(key, null)
            }
        }

        /** A [BackendAddresses] pinned to a single base URL and stored nowhere. */
        fun only(base: String): BackendAddresses = BackendAddresses(
            listOf(base),
            MemoryStore(),
            services = emptyList(),
        )

        /** Parse a TXT answer into the signed list, or null if it is not a valid signed one. */
        internal fun parse(text: String): SignedListView? =
            parseList(text)?.let { SignedListView(it.hosts, it.time) }

        /** Joins the quoted parts of a TXT record's data, unescaping them. */
        internal fun txtText(data: String): String {
            val text = data.trim()
            // Unquoted data is returned as-is. Quoted strings are joined with no separator, so
            // "ab" "c" gives abc.
            if (!text.startsWith("\"")) return text
            return QUOTED.findAll(text).joinToString("") { match ->
                ESCAPE.replace(match.groupValues[1], ::unescapeMatch)
            }
        }

        /** An escaped character stands for itself: `\"` gives `"`. */
        fun unescapeMatch(match: MatchResult): String = match.groupValues[1]

        private fun parseList(text: String): SignedList? {
            val parts = text.trim().split(';')
            if (parts.firstOrNull() != "v1") return null
            val fields = HashMap<String, String>()
            for (part in parts.drop(1)) {
                val i = part.indexOf('=')
                // Parts without a key before '=' are skipped, and a repeated key keeps its last
                // value.
                if (i > 0) fields[part.substring(0, i)] = part.substring(i + 1)
            }
            val listed = fields["h"] ?: return null
            val time = fields["t"]?.takeIf { TIME.matches(it) } ?: return null
            val signature = (fields["s"] ?: return null).decodeBase64()?.toByteArray() ?: return null
            // The signature covers the raw h value before host filtering. For t=42 and
            // h=a.example,b.example the signed text is addr1|tv|42|a.example,b.example.
            val signed = "addr1|$APP|$time|$listed".toByteArray(Charsets.UTF_8)
            val key = PUBLIC_KEY.decodeBase64()?.toByteArray() ?: return null
            if (!Ed25519.verify(key, signed, signature)) return null

            // Entries that fail HOST, such as uppercase names, are dropped after verification. The
            // list may end up empty and is still returned.
            val hosts = listed.split(',')
                .filter { HOST.matches(it) }
                .distinct()
            return SignedList(text.trim(), hosts, time.toLong())
        }
    }
}
