package app.images

import android.graphics.Bitmap
import android.util.LruCache

/** The decoded pictures shared by every image view, keyed by url ("wide|url" for wide ones) or file path. */
object ImageCache {
    /** Path of the local picture a centre-inside poster shows while it loads; none when null. */
    @Volatile
    @JvmStatic
    var currentKey: String? = null

    /** Bounded by the pictures' byte size: an eighth of the heap. */
    @JvmStatic
    val bitmapCache: LruCache<String, Bitmap> =
        object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 8).toInt()) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
}
