package com.cytavex.tv.data.backend

import p2.b_2

/** One notice payload; every field may be absent. */
data class NoticePayload(
    @field:b_2("id") val id: Long = 0,
    @field:b_2("title") val title: String? = null,
    @field:b_2("body") val body: String? = null,
    @field:b_2("action") val action: String? = null,
    @field:b_2("link") val link: String? = null,
    @field:b_2("created_at") val createdAt: String? = null,
)
