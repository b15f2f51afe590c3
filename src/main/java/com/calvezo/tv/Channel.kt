/*
 * Value type for a channel's stream, optional logo, user agent, referer and live state.
 */
package com.calvezo.tv

data class Channel(
    val id: String,
    val name: String,
    val logoUrl: String?,
    val streamUrl: String,
    val streamType: String,
    val userAgent: String?,
    val referer: String?,
    val isLive: Boolean,
)
