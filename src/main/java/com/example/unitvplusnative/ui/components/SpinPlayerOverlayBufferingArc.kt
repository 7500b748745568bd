/*
 * Spins the buffering arc by adding 6 degrees to rotation about every 16 ms, wrapping at 360,
 * until the given scope is cancelled.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class SpinPlayerOverlayBufferingArc(
    private val rotation: MutableFloatState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            // Example: 354 + 6 wraps to 0.
            rotation.floatValue = (rotation.floatValue + 6f) % 360f
            delay(16)
        }
    }
}
