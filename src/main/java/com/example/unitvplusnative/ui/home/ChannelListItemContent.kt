package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.example.unitvplusnative.models.Channel

/**
 * Item content for the channel list: index is the position in items, and each row gets its own
 * focus, selection, EPG and callback state from the shared screen state.
 */
class ChannelListItemContent(
    private val items: List<Channel>,
    private val state: HomeUiState.Content,
    private val drawerFocusRequester: FocusRequester,
    private val viewModel: HomeViewModel,
    private val isEpgVisible: MutableState<Boolean>,
    private val focusedChannel: MutableState<Channel?>,
    private val isDrawerVisible: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // Throws IndexOutOfBoundsException if index is outside items, so items must match the
        // count handed to the lazy list.
        val channel = items.get(index)
        val isSelected = (channel.id ==
                state.selectedChannel?.id)
        // Focus anchor: the selected channel when it is in the list, otherwise the first item
        val isKeyFocusAnchor = if (state.channels.any { it.id == state.selectedChannel?.id }) isSelected else (index == 0)
        // The anchor test scans state.channels, not items. If the selected channel is in
        // state.channels but not in items, no row gets the requester.
        val channelModifier = if (isKeyFocusAnchor) Modifier.focusRequester(drawerFocusRequester) else Modifier
        // The shown number is one-based: index 0 is shown as 1.
        val number = index + 1
        // The guide map is keyed by channel id; a missing entry leaves out the programme line.
        val currentProgram = state.epgMap[channel.id]
        val isFavorite =
            state.favoriteChannelIds.contains(channel.id)
        // EPG focus highlighting applies only while the EPG is visible; reading both states
        // here makes the row recompose when they change.
        val isFocusedByEpg =
            if (readEpgVisible(isEpgVisible)) channel.id == readFocusedChannel(
                focusedChannel
            )?.id else false
        // Each callback is rebuilt only when the view model instance or the channel changes,
        // so rows keep stable lambdas across recompositions.
        val onClick: () -> Unit = remember(viewModel, channel) {
            // The remember keys leave out isDrawerVisible and focusedChannel, so those
            // MutableStates must stay the same objects for the row's lifetime.
            ChannelClick(viewModel, channel, isDrawerVisible)
        }
        val onLongClick: () -> Unit = remember(viewModel, channel) {
            ChannelLongClick(viewModel, channel)
        }
        val onInfoClick: () -> Unit = remember(channel, viewModel) {
            ChannelInfoClick(
                channel,
                viewModel,
                isDrawerVisible,
                focusedChannel
            )
        }
        // The number follows the position in items, so filtering or reordering the list renumbers
        // the rows.
        ChannelItem(
            number,
            channel,
            currentProgram,
            isSelected,
            isFavorite,
            isFocusedByEpg,
            channelModifier,
            onClick,
            onLongClick,
            onInfoClick
        )
    }
}
