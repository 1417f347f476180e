package com.cytavex.tv.data.backend

import p2.b_2

/**
 * Every field has a default, so absent keys read as false or null.
 */
internal data class ProviderEnvelope(
    @field:b_2("success") val success: Boolean = false,
    @field:b_2("message") val message: String? = null,
    @field:b_2("provider") val provider: ProviderPayload? = null,
    @field:b_2("platform_blocked") val platformBlocked: Boolean = false,
)
