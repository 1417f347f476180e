package com.cytavex.tv.data.backend

import p2.b_2

/**
 * Wire shape of a provider, with snake_case JSON names.
 */
data class ProviderPayload(
    @field:b_2("id") val id: Long = 0,
    @field:b_2("provider_name") val name: String? = null,
    @field:b_2("provider_logo") val logo: String? = null,
    @field:b_2("provider_code") val code: String? = null,
    @field:b_2("host_url") val hostUrl: String? = null,
    @field:b_2("hosts") val hosts: List<String> = emptyList(),
    @field:b_2("primary_color") val primaryColor: String? = null,
    @field:b_2("secondary_color") val secondaryColor: String? = null,
    @field:b_2("accent_color") val accentColor: String? = null,
    @field:b_2("background_color") val backgroundColor: String? = null,
    @field:b_2("surface_color") val surfaceColor: String? = null,
    @field:b_2("text_color") val textColor: String? = null,
    @field:b_2("expires_at") val expiresAt: String? = null,
    @field:b_2("expiration_date") val expirationDate: String? = null,
    @field:b_2("days_left") val daysLeft: Int? = null,
    @field:b_2("status") val status: String? = null,
    @field:b_2("notices") val notices: List<NoticePayload> = emptyList(),
) {
    /**
     * Contact lines set after deserialization; not part of the JSON.
     */
    @Transient
    var contacts: Map<String, String>? = null

    /**
     * Marked transient like contacts, so serializers that honor transient fields skip it; it stays
     * null until assigned after the payload is built.
     */
    @Transient
    var showcase: com.cytavex.tv.data.backend.Showcase? = null

    /**
     * Host URL followed by the hosts list, trimmed, without empty entries
     * and without duplicates.
     */
    fun hostCandidates(): List<String> = (listOfNotNull(hostUrl) + hosts)
        .map { it.trim() }
        .filter { it.isNotEmpty() }
        .distinct()

    /**
     * Compares case-insensitively with no trimming, so "ACTIVE" counts but " active" does not, and
     * a null status is never active.
     */
    val isActive: Boolean get() = status.equals("active", ignoreCase = true)
}
