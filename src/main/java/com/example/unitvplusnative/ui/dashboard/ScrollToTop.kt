/*
 * Coroutine body that animates the given list back to item 0, suspending until the scroll
 * animation ends.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class ScrollToTop(
    private val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listState.animateScrollToItem(0)
    }
}
