package com.calvezo.tv

/** A channel plus the slug of the category row it sits in. */
data class ChannelCard(val channel: Channel, val categorySlug: String)
