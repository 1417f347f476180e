package app.web

import android.widget.ImageView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.web.AppUtils.Companion.loadImage
import app.web.AppUtils.Companion.loadWideImage

/** Image loading for views that live as long as [LifecycleOwner]: AppUtils's loaders on its scope. */
object ImageLoader {
    /** A poster; [fitVertical] lets the view take the image's width for its fixed height. */
    fun loadImage(view: ImageView, url: String?, owner: LifecycleOwner, fitVertical: Boolean = false) {
        if (fitVertical) view.adjustViewBounds = true
        view.loadImage(url, owner.lifecycleScope)
    }

    /** A backdrop, cached apart from posters of the same url. */
    fun loadWideImage(view: ImageView, url: String, owner: LifecycleOwner) {
        view.loadWideImage(url, owner.lifecycleScope)
    }
}
