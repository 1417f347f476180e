package com.cytavex.tv.data.backend

import com.google.gson.annotations.SerializedName

/** One notice payload; every field may be absent. */
data class NoticePayload(
    @field:SerializedName("id") val id: Long = 0,
    @field:SerializedName("title") val title: String? = null,
    @field:SerializedName("body") val body: String? = null,
    @field:SerializedName("action") val action: String? = null,
    @field:SerializedName("link") val link: String? = null,
    @field:SerializedName("created_at") val createdAt: String? = null,
)
