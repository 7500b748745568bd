package com.example.unitvplusnative.models

/**
 * Answer of ChannelsApi.getStreamUrl: the playable URL of one channel.
 */
data class StreamUrlResponse(val url: String?)
