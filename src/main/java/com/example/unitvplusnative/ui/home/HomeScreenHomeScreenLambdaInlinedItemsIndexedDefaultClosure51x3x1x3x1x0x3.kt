package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester

import com.example.unitvplusnative.models.Channel

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function4

/**
 * Item content for the channel list: p2 is the index into items, and each row gets its own focus,
 * selection, EPG and callback state from the shared screen state.
 */
class HomeScreenHomeScreenLambdaInlinedItemsIndexedDefaultClosure51x3x1x3x1x0x3(
    private val items: List<Channel>,
    private val state: HomeUiState.Content,
    private val drawerFocusRequester: FocusRequester,
    private val viewModel: HomeViewModel,
    private val isEpgVisible: MutableState<Boolean>,
    private val focusedChannel: MutableState<Channel?>,
    private val isDrawerVisible: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        var p4 = p4
        sourceInformation(p3, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        // Low bits of p4 record whether the scope and index changed; when the caller gave no
        // answer, the composer is asked and the result is folded in.
        if ((p4 and 6) == 0) p4 = p4 or (if (p3.changed(p1)) 4 else 2)
        if ((p4 and 48) == 0) p4 = p4 or (if (p3.changed(p2)) 32 else 16)
        // The row body is skipped only when neither the scope nor the index changed and the
        // composer allows skipping.
        if (p3.shouldExecute((p4 and 147) != 146, p4 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    p4,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // Throws IndexOutOfBoundsException if p2 is outside items, so items must match the
            // count handed to the lazy list.
            val channel = items.get(p2)
            p3.startReplaceGroup(756765129)
            sourceInformation(
                p3,
                "CN(index,channel)*582@28669L200,586@28929L132,589@29117L266,574@28047L1378:HomeScreen.kt#93i8n1"
            )
            val isSelected = (channel.id ==
                    state.selectedChannel?.id)
            // Focus anchor: the selected channel when it is in the list, otherwise the first item
            val isKeyFocusAnchor = if (state.channels.any { it.id == state.selectedChannel?.id }) isSelected else (p2 == 0)
            val channelModifier = if (isKeyFocusAnchor) Modifier.focusRequester(drawerFocusRequester) else Modifier
            // The shown number is one-based: index 0 is shown as 1.
            val globalIndex = p2 + 1
            val currentProgram = state.epgMap[channel.id]
            val isFavorite =
                state.favoriteChannelIds.contains(channel.id)
            // EPG focus highlighting applies only while the EPG is visible; reading both states
            // here makes the row recompose when they change.
            val isFocusedByEpg =
                if (readEpgVisible(isEpgVisible)) channel.id == readFocusedChannel(
                    focusedChannel
                )?.id else false
            sourceInformationMarkerStart(p3, -252639143, "CC(remember):HomeScreen.kt#9igjgp")
            // Each callback is rebuilt only when the view model instance or the channel changes,
            // so rows keep stable lambdas across recompositions.
            val changed = p3.changedInstance(viewModel) or p3.changed(channel)
            var it = p3.rememberedValue()
            if (changed || it === Composer.Empty) {
                val value: Function0<*> = HomeScreenHomeScreenClosure18x3x2x4x2x1x1x1x1(viewModel, channel, isDrawerVisible)
                p3.updateRememberedValue(value)
                it = value
            }
            val onClick = it as Function0<Unit>
            sourceInformationMarkerEnd(p3)
            sourceInformationMarkerStart(p3, -252630891, "CC(remember):HomeScreen.kt#9igjgp")
            val changed2 = p3.changedInstance(viewModel) or p3.changed(channel)
            var it2 = p3.rememberedValue()
            if (changed2 || it2 === Composer.Empty) {
                val value2: Function0<*> = HomeScreenHomeScreenClosure18x3x2x4x2x1x1x2x1(viewModel, channel)
                p3.updateRememberedValue(value2)
                it2 = value2
            }
            val onLongClick = it2 as Function0<Unit>
            sourceInformationMarkerEnd(p3)
            sourceInformationMarkerStart(p3, -252624741, "CC(remember):HomeScreen.kt#9igjgp")
            val changed3 = p3.changed(channel) or p3.changedInstance(viewModel)
            var it3 = p3.rememberedValue()
            if (changed3 || it3 === Composer.Empty) {
                val value3: Function0<*> = HomeScreenHomeScreenClosure18x3x2x4x2x1x1x3x1(
                    channel,
                    viewModel,
                    isDrawerVisible,
                    focusedChannel
                )
                p3.updateRememberedValue(value3)
                it3 = value3
            }
            val onInfoClick = it3 as Function0<Unit>
            sourceInformationMarkerEnd(p3)
            ChannelItem(
                globalIndex,
                channel,
                currentProgram,
                isSelected,
                isFavorite,
                isFocusedByEpg,
                channelModifier,
                onClick,
                onLongClick,
                onInfoClick,
                p3,
                0,
                0
            )
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p3.skipToGroupEnd()
        }
    }
}
