/*
 * Stores a parental PIN in private shared preferences as a SHA-256 hex digest rather than the raw
 * PIN. hasPin reports whether a non-blank digest is stored, and setPin writes or removes it.
 */
package app.data2

import android.content.Context
import android.content.SharedPreferences
import java.security.MessageDigest

class PinStore private constructor(context: Context) {
    val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("apex.privacy", Context.MODE_PRIVATE)

    fun hasPin(): Boolean = !prefs.getString(KEY, null).isNullOrBlank()

    /** Sets [pin] as the parental PIN, or clears it when blank. */
    fun setPin(pin: String?) {
        prefs.edit().apply {
            // A null or blank PIN removes the key, so hasPin then returns false.
            if (pin.isNullOrBlank()) remove(KEY) else putString(KEY, hashPin(pin))
        }.apply()
    }

    companion object {
        private const val KEY = "pin"

        /**
         * Matches runs of characters that are neither letters nor digits.
         */
        val NON_ALPHANUMERIC = Regex("[^\\p{L}\\p{N}]+")

        val ADULT_KEYWORDS = setOf(
            "xxx", "adult", "adults", "porn", "porno", "sex", "erotic", "erotik",
            "erotica", "18", "hot", "playboy", "brazzers", "hustler",
            "للكبار", "اباحي", "إباحي",
        )

        /**
         * Hashes the PIN with a fixed prefix, then writes each of the 32 digest bytes as two hex
         * digits, giving 64 characters.
         */
        fun hashPin(pin: String): String =
            MessageDigest.getInstance("SHA-256")
                .digest("apex.privacy.v1:$pin".toByteArray())
                .joinToString("") { "%02x".format(it) }

        @Volatile
        private var instance: PinStore? = null

        operator fun invoke(context: Context): PinStore =
            instance ?: synchronized(this) {
                // The second null check inside the lock keeps the store to a single instance.
                instance ?: PinStore(context).also { instance = it }
            }

        fun instance(context: Context): PinStore = invoke(context)
        fun get(context: Context): PinStore = invoke(context)
    }
}
