package app.images

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.cytavex.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the local picture at [path] (ImageCache.currentKey) that a centre-inside poster shows
 * while [url] loads; it is shown only while the view still asks for [url] and has no poster yet.
 */
class FileImageLoad(
    private val path: String,
    private val view: ImageView,
    private val url: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = withContext(Dispatchers.IO) { runCatching { BitmapFactory.decodeFile(path) }.getOrNull() } ?: return
        ImageCache.bitmapCache.put(path, bitmap)
        if (view.getTag(R.id.imageKey) != url || view.getTag(R.id.isTvPosterLoaded) == true) return
        view.setImageBitmap(bitmap)
    }
}
