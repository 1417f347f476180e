package app.image

import okhttp3.OkHttpClient

/** Holds the shared artwork HTTP client (disk-cached), built once by the home shell. */
object ArtworkLoader {
    @Volatile
    var client: OkHttpClient? = null
}
