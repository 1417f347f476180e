/*
 * Maps a provider record from JSON through Gson, with each field falling back to its Kotlin
 * default when the key is absent. Two transient properties, contacts and showcase, are skipped by
 * Gson and stay null until code assigns them after parsing. hostCandidates merges hostUrl ahead of
 * the hosts list, and isActive reads status.
 */
package com.cytavex.tv.data.backend

import com.google.gson.annotations.SerializedName

/**
 * Wire shape of a provider, with snake_case JSON names.
 */
data class ProviderPayload(
    @field:SerializedName("id") val id: Long = 0,
    @field:SerializedName("provider_name") val name: String? = null,
    @field:SerializedName("provider_logo") val logo: String? = null,
    @field:SerializedName("provider_code") val code: String? = null,
    @field:SerializedName("host_url") val hostUrl: String? = null,
    @field:SerializedName("hosts") val hosts: List<String> = emptyList(),
    @field:SerializedName("primary_color") val primaryColor: String? = null,
    @field:SerializedName("secondary_color") val secondaryColor: String? = null,
    @field:SerializedName("accent_color") val accentColor: String? = null,
    @field:SerializedName("background_color") val backgroundColor: String? = null,
    @field:SerializedName("surface_color") val surfaceColor: String? = null,
    @field:SerializedName("text_color") val textColor: String? = null,
    @field:SerializedName("expires_at") val expiresAt: String? = null,
    @field:SerializedName("expiration_date") val expirationDate: String? = null,
    @field:SerializedName("days_left") val daysLeft: Int? = null,
    @field:SerializedName("status") val status: String? = null,
    @field:SerializedName("notices") val notices: List<NoticePayload> = emptyList(),
) {
    /**
     * Contact lines set after deserialization; not part of the JSON.
     */
    @Transient
    var contacts: Map<String, String>? = null

    /**
     * Marked transient like contacts, so Gson neither reads nor writes it; it is null on every
     * freshly parsed payload until set.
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
     * Case-insensitive, so "ACTIVE" gives true; a null status gives false because the nullable
     * equals call returns false against a non-null argument.
     */
    val isActive: Boolean get() = status.equals("active", ignoreCase = true)
}
