/*
 * Models a Gson-read reply holding a success flag, an optional message and provider, and a
 * platform-blocked flag.
 */
package com.cytavex.tv.data.backend

import com.google.gson.annotations.SerializedName

/**
 * Every field has a default, so absent JSON keys leave both flags false and the rest null.
 */
internal data class ProviderEnvelope(
    @field:SerializedName("success") val success: Boolean = false,
    @field:SerializedName("message") val message: String? = null,
    @field:SerializedName("provider") val provider: ProviderPayload? = null,
    @field:SerializedName("platform_blocked") val platformBlocked: Boolean = false,
)
