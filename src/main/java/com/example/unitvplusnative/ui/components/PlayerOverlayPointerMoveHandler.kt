/*
 * Watches pointer input over the overlay. Each Move event increments the shared activity counter
 * and shows the overlay if it is hidden, and all other event types are ignored. The loop runs
 * until the pointer-input coroutine is cancelled.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlayerOverlayPointerMoveHandler(
    private val userActionCount: MutableIntState,
    private val isOverlayVisible: MutableState<Boolean>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            while (true) {
                val event = awaitPointerEvent()
                if (event.type == PointerEventType.Move) {
                    userActionCount.intValue++
                    if (!isOverlayVisible.value) {
                        isOverlayVisible.value = true
                    }
                }
            }
        }
    }
}
