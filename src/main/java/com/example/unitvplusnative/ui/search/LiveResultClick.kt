/*
 * Binds one channel to a click callback, so calling it with no arguments reports that channel.
 */
package com.example.unitvplusnative.ui.search

import com.example.unitvplusnative.models.Channel

internal class LiveResultClick(
    private val onLiveStreamClick: (Channel) -> Unit,
    private val channel: Channel,
) : Function0<Unit> {
    override fun invoke() {
        onLiveStreamClick(channel)
    }
}
