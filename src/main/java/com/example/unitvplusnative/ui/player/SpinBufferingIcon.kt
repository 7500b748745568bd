/*
 * Advances a rotation angle by 12 degrees about every 16 ms until cancelled, wrapping to 0 at 360,
 * so one turn takes 30 steps.
 */
package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SpinBufferingIcon(
    private val rotation: MutableState<Float>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            rotation.value = rotation.value + 12f
            if (rotation.value >= 360f) rotation.value = 0f
            delay(16)
        }
    }
}
