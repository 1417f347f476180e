package app.images

import android.widget.ImageView
import com.cytavex.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a wide picture (ImageView.loadWideImage on a cache miss) under [cacheKey] and shows it
 * only if the view still asks for that key.
 */
class WideImageLoad(
    private val url: String,
    private val view: ImageView,
    private val cacheKey: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bitmap = withContext(Dispatchers.IO) { fetchBitmap(url) } ?: return
        ImageCache.bitmapCache.put(cacheKey, bitmap)
        if (view.getTag(R.id.imageKey) != cacheKey) return
        view.setTag(R.id.isTvPosterLoaded, true)
        view.setImageBitmap(bitmap)
    }
}
