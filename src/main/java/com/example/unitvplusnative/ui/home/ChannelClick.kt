/*
 * Clicking a channel starts its playback through the view model and then hides the drawer.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.Channel

internal class ChannelClick(
    private val viewModel: HomeViewModel,
    private val channel: Channel,
    private val isDrawerVisible: androidx.compose.runtime.MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        viewModel.playChannel(channel)
        isDrawerVisible.value = false
    }

}
