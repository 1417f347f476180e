package app.home

import com.cytavex.tv.data.backend.RenewalNote

/**
 * Renewal banner data: the days until renewal, the showcase's renewal note and an
 * optional whatsapp link.
 */
data class Renewal(
    val days: Int,
    val note: RenewalNote,
    val whatsapp: String?,
)
