/*
 * Draws one cell of a lazy grid of channel search results. The grid calls the instance with an
 * item scope and an index, and it looks up that channel and shows its LiveResultRow inside a
 * clickable, focusable surface with rounded corners and a border drawn only when focused. Only the
 * cell at index 0 attaches the shared FocusRequester, so requesting focus on it lands on the first
 * channel.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

/**
 * Implements the composable (LazyGridItemScope, Int) function type, so an instance can be passed
 * straight to a grid as its item content.
 */
class LiveResultItemContent(
    private val items: List<Channel>,
    private val gridFocusRequester: FocusRequester,
    private val onLiveStreamClick: (Channel) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the grid's item count must equal this list's size.
        val channel: Channel = items[index]
        // Every channel cell has a fixed height and fills it.
        Box(modifier = Modifier.height(60.dp)) {
            TouchFriendlyTvSurface(
                onClick = remember(onLiveStreamClick, channel) {
                    // Keyed on both the callback and the channel, so the same LiveResultClick is
                    // reused across recompositions until either one changes.
                    LiveResultClick(onLiveStreamClick, channel)
                },
                // The first channel receives the grid's initial focus.
                modifier = if (index == 0) {
                    Modifier.fillMaxSize().focusRequester(gridFocusRequester)
                } else {
                    Modifier.fillMaxSize()
                },
                shape = ClickableSurfaceDefaults.shape(
                    shape = RoundedCornerShape(8.dp),
                ),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = Color(0xff202020),
                    focusedContainerColor = Color(0xff333333),
                ),
                border = ClickableSurfaceDefaults.border(
                    focusedBorder = Border(
                        border = BorderStroke(
                            width = 2.dp,
                            color = Color(0xff8ee000),
                        ),
                        shape = RoundedCornerShape(8.dp),
                    ),
                ),
                content = LiveResultRow(channel),
            )
        }
    }
}
