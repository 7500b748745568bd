/*
 * Each info click shows the drawer, marks the given channel as focused and asks the view model to
 * load its programme guide data, in that order.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.Channel

internal class ChannelInfoClick(
    private val channel: Channel,
    private val viewModel: HomeViewModel,
    private val isDrawerVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val focusedChannel: androidx.compose.runtime.MutableState<Channel?>
) : () -> Unit {
    override fun invoke() {
        isDrawerVisible.value = true
        focusedChannel.value = channel
        viewModel.loadEpg(channel)
    }

}
