package app.images

/** Told whether an image load ended with a picture shown. */
interface ImageCallback {
    fun onResult(loaded: Boolean)
}
