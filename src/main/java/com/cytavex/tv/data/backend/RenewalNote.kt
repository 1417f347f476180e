package com.cytavex.tv.data.backend

/**
 * UI-facing resolved renewal notice.
 */
data class RenewalNote(
    val window: Int,
    val wording: String,
    val caption: String,
    val number: String,
)
