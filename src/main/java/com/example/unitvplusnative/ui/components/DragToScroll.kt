package com.example.unitvplusnative.ui.components

import android.annotation.SuppressLint
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/**
 * Supports mouse drag-to-scroll on scrollable components like LazyColumn that otherwise only allow scrolling with the scroller.
 *
 * @param scrollState [LazyListState] that is manipulated to perform scroll operations in response to drag operations
 * @param orientation scrolling orientation; [Orientation.Horizontal] for LazyRow or [Orientation.Vertical] for LazyColumn
 * @return [Modifier] that you should apply to the scrollable component such as LazyRow or LazyColumn.
 */
@Composable
@SuppressLint("ModifierFactoryExtensionFunction", "ModifierFactoryUnreferencedReceiver")
fun Modifier.dragToScroll(scrollState: LazyListState, orientation: Orientation = Orientation.Horizontal): Modifier {
    // The scope is tied to this composition, so pending scroll jobs are cancelled when it leaves.
    val scope = rememberCoroutineScope()
    // Delta is negated so content follows the pointer: dragging left by 30 px scrolls forward by
    // 30 px. Each delta launches its own scroll job, so several may be queued during a fast drag.
    return this.draggable(rememberDraggableState({ delta -> scope.launch { scrollState.scrollBy(-delta) } }), orientation)
}
