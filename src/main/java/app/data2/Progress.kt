package app.data2

import app.model.ContentType

/**
 * Persisted by ResumeStore as one JSON object per entry.
 */
data class Progress(
    val id: String,
    val type: ContentType,
    val name: String?,
    val imageUrl: String?,
    val url: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    /** Parent id whose progress key also receives this entry's fraction. */
    val parentId: String?,
)
