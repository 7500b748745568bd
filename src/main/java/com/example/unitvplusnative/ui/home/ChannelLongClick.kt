/*
 * Long-pressing a channel toggles its favourite state in the view model, keyed by channel id.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.Channel

internal class ChannelLongClick(
    private val viewModel: HomeViewModel,
    private val channel: Channel
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleFavorite(channel.id)
    }

}
