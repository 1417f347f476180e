/*
 * Sends signed JSON POST requests to a provider directory and turns each reply into a
 * ProviderPayload. Each public call builds a small body and passes it to post, which signs it,
 * lets the addresses object send it to a host, updates the server clock offset and retries once on
 * a time mismatch. It then decrypts an encrypted provider, parses the envelope with Gson and fills
 * showcase and contacts from the raw JSON. serverTimeOffset is shared mutable state: replies write
 * it, and the next request's signature reads it.
 */
package com.cytavex.tv.data.backend

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * When baseUrl is left at its default, the shared address set is used; any other baseUrl becomes
 * the only address.
 */
class ApexBackend(
    private val client: OkHttpClient = defaultClient(),
    private val baseUrl: String = "https://api2.directory.example",
    private val token: String = "YOUR_API_TOKEN",
    private val addresses: BackendAddresses =
        if (baseUrl == "https://api2.directory.example") BackendAddresses.shared
        else BackendAddresses.only(baseUrl),
) {
    private val gson = Gson()
    /**
     * Seconds added to the local clock to match the server's. For example, server 1000 and local
     * 990 give 10.
     */
    private var serverTimeOffset = 0L


    /**
     * Returns lowercase hex, two characters per byte, so 64 characters for SHA-256. Both strings
     * are encoded as UTF-8.
     */
    private fun computeHmac(message: String, key: String): String {
        val mac = javax.crypto.Mac.getInstance("HmacSHA256")
        mac.init(javax.crypto.spec.SecretKeySpec(key.toByteArray(), "HmacSHA256"))
        return mac.doFinal(message.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Reads the contacts object as a map keyed by the trimmed, lowercased
     * name. Blank names and blank or "null" values are skipped.
     */
    private fun contactsOf(provider: JSONObject?): Map<String, String> {
        if (provider == null) return emptyMap()
        val contacts = mutableMapOf<String, String>()
        val keys = provider.keys()
        while (keys.hasNext()) {
            val name = keys.next()
            val value = provider.optString(name).trim()
            if (name.isBlank() || value.isEmpty() || value == "null") continue
            // Two names that trim and lowercase to the same key collide, and the later one read
            // wins.
            contacts[name.trim().lowercase()] = value
        }
        return contacts
    }

    private fun currentServerEpoch(): Long {
        // Milliseconds are truncated to whole seconds before the offset is added.
        return (System.currentTimeMillis() / 1000L) + serverTimeOffset
    }

    /**
     * Expects the first 16 decoded bytes to be the IV and the rest the CBC ciphertext. Input
     * shorter than 16 bytes throws, and post turns that into a BackendException.
     */
    private fun decryptPayload(encryptedBase64: String, keyString: String): String {
        val combined = Base64.decode(encryptedBase64, Base64.DEFAULT)
        val iv = combined.copyOfRange(0, 16)
        val cipherBytes = combined.copyOfRange(16, combined.size)
        
        // A shorter key is padded with '0' up to 32 characters and a longer one is cut to 32. A
        // 20-character key gains 12 zeros.
        var paddedKey = keyString
        if (paddedKey.length < 32) {
            paddedKey = paddedKey.padEnd(32, '0')
        }
        paddedKey = paddedKey.substring(0, 32)
        
        val cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding")
        val keySpec = javax.crypto.spec.SecretKeySpec(paddedKey.toByteArray(), "AES")
        val ivSpec = javax.crypto.spec.IvParameterSpec(iv)
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, keySpec, ivSpec)
        
        val decrypted = cipher.doFinal(cipherBytes)
        return String(decrypted)
    }

    private fun endpoint(host: String, path: String): String {
        val base = host.trimEnd('/')
        val p = path.trimStart('/')
        return "$base/api/index.php?endpoint=$p"
    }

    /**
     * A null message counts as not found = false.
     */
    private fun String?.isNotFound(): Boolean = this?.contains("not found", ignoreCase = true) == true

    private suspend fun post(path: String, body: JSONObject, isRetry: Boolean = false): ProviderPayload = withContext(Dispatchers.IO) {
        val ts = currentServerEpoch()
        val payload = body.toString()
        // The signature covers "timestamp:payload" using the exact string that is sent as the
        // body.
        val sig = computeHmac("${ts}:${payload}", "YOUR_SIGNING_KEY")

        val reply = try {
            // send hands the lambda a host. The lambda returns a Reply holding the code, body and
            // server-time header.
            addresses.send { host ->
                val req = Request.Builder()
                    .url(endpoint(host, path))
                    .header("Accept", "application/json")
                    .header("X-SWKit-Token", token)
                    .header("X-SWKit-Timestamp", ts.toString())
                    .header("X-SWKit-Signature", sig)
                    .post(payload.toRequestBody(JSON_TYPE))
                    .build()
                // The body is read inside use, before the response is closed.
                client.newCall(req).execute().use { response ->
                    BackendAddresses.Reply(response.code, response.body?.string().orEmpty(), response.header("X-Server-Time"))
                }
            }
        } catch (e: IOException) {
            // A network failure keeps its message, or "Network error" if the message is null.
            throw BackendException(e.message ?: "Network error")
        }

        var bodyText = reply.body
        val status = reply.code

        // A numeric X-Server-Time header resyncs the offset for the next request.
        reply.serverTime?.toLongOrNull()?.let { serverTs ->
            serverTimeOffset = serverTs - (System.currentTimeMillis() / 1000L)
        }

        // A body that is not JSON gives null here, which skips the retry and decrypt steps.
        val jsonObj = try { JSONObject(bodyText) } catch (e: Exception) { null }
        // isRetry limits this to one retry. A missing or zero server_time falls through to normal
        // parsing.
        if (!isRetry && jsonObj?.optString("code") == "time_mismatch") {
            val serverTs = jsonObj.optLong("server_time", 0L)
            if (serverTs > 0) {
                serverTimeOffset = serverTs - (System.currentTimeMillis() / 1000L)
                return@withContext post(path, body, true)
            }
        }

        // The decrypted object is stored as "provider", and bodyText is rewritten so the later
        // steps see it.
        if (jsonObj?.optBoolean("encrypted") == true && jsonObj.has("data")) {
            try {
                val encryptedData = jsonObj.getString("data")
                val decrypted = decryptPayload(encryptedData, "YOUR_SIGNING_KEY")
                jsonObj.put("provider", JSONObject(decrypted))
                bodyText = jsonObj.toString()
            } catch (e: Exception) {
                throw BackendException("Directory returned an unreadable response")
            }
        }

        // An empty body makes Gson return null, which maps to the empty-response error.
        val envelope = try {
            gson.fromJson(bodyText, ProviderEnvelope::class.java)
        } catch (e: JsonSyntaxException) {
            throw BackendException("Directory returned HTTP $status")
        } ?: throw BackendException("Directory returned an empty response")
        // A non-2xx code or success=false is a refusal. notFound is set by HTTP 404 or by a
        // message containing "not found".
        val rejected = status !in 200 until 300 || !envelope.success
        if (rejected) {
            throw BackendException(
                envelope.message ?: "Request failed (HTTP $status)",
                notFound = status == 404 || envelope.message.isNotFound(),
                refused = true,
            )
        }
        val resolved = envelope.provider ?: throw BackendException("Directory returned no provider")
        // Read the optional showcase block and the contact fields from the
        // raw provider object when the backend sent them.
        val provider = try {
            // This re-parses bodyText, so a decrypted provider is read here too.
            JSONObject(bodyText).optJSONObject("provider")
        } catch (t: Throwable) {
            null
        }
        if (provider != null) {
            // A showcase that fails to read becomes null instead of failing the call.
            resolved.showcase = try { Showcase.read(provider) } catch (t: Throwable) { null }
            resolved.contacts = contactsOf(provider.optJSONObject("contacts"))
        }
        resolved
    }

    suspend fun resolve(providerCode: String, platform: String = PLATFORM): ProviderPayload {
        val body = JSONObject()
            .put("provider_code", providerCode.trim())
            .put("platform", platform)
        return post("/provider/resolve", body)
    }

    suspend fun checkStatus(providerCode: String, platform: String = PLATFORM): ProviderPayload {
        val body = JSONObject()
            .put("provider_code", providerCode.trim())
            .put("platform", platform)
        return post("/provider/check-status", body)
    }

    suspend fun reportUsage(providerCode: String, username: String) {
        // A blank code or username returns without sending anything.
        if (providerCode.isBlank() || username.isBlank()) return
        try {
            val body = JSONObject()
                .put("provider_code", providerCode.trim())
                .put("username", username.trim())
            // The payload is discarded, and every error is swallowed below.
            post("/provider/usage", body)
        } catch (e: Throwable) {
            // Failures are ignored.
        }
    }

    companion object {
        const val PLATFORM = "androidtv"
        private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

        fun defaultClient(): OkHttpClient =
            OkHttpClient.Builder()
                .connectTimeout(6, TimeUnit.SECONDS)
                .readTimeout(8, TimeUnit.SECONDS)
                .writeTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
    }
}
