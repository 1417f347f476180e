package com.cytavex.tv.data.backend

import android.os.Looper
import app.data2.PlaylistStore
import com.cytavex.tv.ApexApp
import com.cytavex.tv.Stubs
import com.cytavex.tv.TestSession
import com.cytavex.tv.ui.MainActivity
import java.time.Duration
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = ApexApp::class, qualifiers = "w960dp-h540dp-land-television-mdpi")
class BackendTest {

    /** Start-up check of a provider playlist: the stand-in refuses, so a toast and no greeting. */
    @Test
    fun startAccountCheckIsRefused() {
        Stubs.backend()
        val context = RuntimeEnvironment.getApplication()
        val store = PlaylistStore(context)
        val playlist = TestSession.signInAndSync(context)
        // The copy carries the provider code DEMO and is saved as the active playlist, so start-up
        // has a provider account to check with the backend.
        store.savePlaylists(listOf(playlist.copy(code = "DEMO")), playlist.id)
        // A greeting shown every time is cached, so only the refusal keeps it away.
        store.saveProvider(ProviderPayload(code = "DEMO").apply {
            showcase = Showcase.read(JSONObject("""{"launch_popup":{"title":"Hello","frequency":"always"}}"""))
        })

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestSession.await { ShadowToast.showedToast("Access refused") }
        // A further second of looper time passes after the toast, so a greeting added late would
        // already be in the fragment manager when the assertion runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        assertNull(activity.supportFragmentManager.findFragmentByTag("greeting"))
    }

    /** A TXT record whose signature does not verify adds no host, is not stored, and the built-in hosts stay. */
    @Test
    fun hostListKeepsBuiltInHostsWhenRecordDoesNotVerify() {
        // The s= part is only repeated A characters plus padding, so its signature does not
        // verify.
        val forged = "v1;t=4102444800;h=other.example,more.example;s=" + "A".repeat(86) + "=="
        val dns = OkHttpClient.Builder().addInterceptor { chain ->
            val answer = JSONObject().put("Status", 0).put("Answer", org.json.JSONArray()
                .put(JSONObject().put("name", BackendAddresses.RECORD).put("type", 16).put("data", "\"$forged\"")))
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(answer.toString().toResponseBody()).build()
        }.build()
        val store = BackendAddresses.MemoryStore()
        val builtIn = listOf("http://127.0.0.1:8790", "http://127.0.0.1:8790/fallback")
        // The interceptor answers every request itself without calling proceed, so the resolver
        // address given here is never contacted.
        val addresses = BackendAddresses(builtIn, store, dns, listOf("http://127.0.0.1:8790/resolve"))

        val tried = ArrayList<String>()
        // Every base replies 502, and tried records which bases send went to and in what order; it
        // must equal the built-in list exactly, with no host from the record.
        val reply = addresses.send { base -> tried.add(base); BackendAddresses.Reply(502, "busy", null) }

        assertEquals("busy", reply.body)
        assertEquals(builtIn, tried)
        assertNull(store.string("backend_address_list"))
    }
}
