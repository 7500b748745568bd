/*
 * Suspend function object that waits 600 ms and then sets the shared canClose flag to true.
 */
package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class AllowCloseAfterDelay(
    private val canClose: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(600)
        canClose.value = true
    }
}
