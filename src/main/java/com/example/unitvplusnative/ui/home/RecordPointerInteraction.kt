package com.example.unitvplusnative.ui.home

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

/**
 * Pointer handler that stamps the time of every pointer event into lastInteractionTime; it never
 * returns, so it runs until its pointer input scope is cancelled.
 */
internal class RecordPointerInteraction(
    private val lastInteractionTime: MutableState<Long>
) : suspend (AwaitPointerEventScope) -> Unit {
    // Restricted suspend calls need the scope as receiver, so the loop lives in a receiver lambda
    private val trackLastInteraction: suspend AwaitPointerEventScope.() -> Unit = {
        while (true) {
            // Initial pass sees the event before children, so taps consumed by child widgets still
            // count as interaction.
            awaitPointerEvent(pass = PointerEventPass.Initial)
            // Wall-clock milliseconds. The stamp can be compared with other
            // System.currentTimeMillis values, but it shifts if the device clock changes.
            lastInteractionTime.value = System.currentTimeMillis()
        }
    }

    override suspend fun invoke(scope: AwaitPointerEventScope) {
        // The scope is passed as the lambda's receiver, so this call never returns on its own.
        trackLastInteraction(scope)
    }
}
