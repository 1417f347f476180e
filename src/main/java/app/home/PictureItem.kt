/*
 * A home carousel entry showing a backend slide with optional button text.
 */
package app.home

import com.cytavex.tv.data.backend.Slide

data class Picture(
    val slide: Slide,
    val button: String?,
) : HomeItem
