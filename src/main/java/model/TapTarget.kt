package model

import app.model.ContentType
import com.cytavex.tv.data.backend.ShowcaseTap

/** What a channel or title tap points at: the catalogue types to look in and the aim (an id or a name). */
data class TapTarget(val types: List<ContentType>, val key: String) {
    companion object {
        /** A channel tap looks among live channels, a title tap among movies, then series. */
        @JvmStatic
        fun of(tap: ShowcaseTap, aim: String): TapTarget = TapTarget(
            if (tap == ShowcaseTap.CHANNEL) listOf(ContentType.LIVE) else listOf(ContentType.MOVIE, ContentType.SERIES),
            aim.trim(),
        )
    }
}
