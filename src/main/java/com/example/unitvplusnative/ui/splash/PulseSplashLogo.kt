/*
 * Animates two Compose states in an endless suspend loop that ends only when its coroutine is
 * cancelled.
 */
package com.example.unitvplusnative.ui.splash

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PulseSplashLogo(
    private val scale: MutableState<Float>,
    private val bgAlpha: MutableState<Float>
) : suspend (CoroutineScope) -> Unit {

    // Pulses the logo scale and background alpha back and forth, one step per frame, forever
    override suspend fun invoke(scope: CoroutineScope) {
        val minScale = 0.95f
        val maxScale = 1.02f

        val minAlpha = 0.2f
        val maxAlpha = 0.7f

        val durationMs = 1200f
        val frameMs = 16L

        var elapsed = 0f
        var direction = 1

        delay(frameMs)

        while (true) {
            elapsed += if (direction == 1) frameMs else -frameMs

            // With 16 ms steps, elapsed reaches exactly 1200 after 75 frames; clamping and
            // flipping direction keeps progress between 0 and 1.
            if (elapsed >= durationMs) {
                elapsed = durationMs
                direction = -1
            } else if (elapsed <= 0f) {
                elapsed = 0f
                direction = 1
            }

            val progress = elapsed / durationMs

            // Both values follow the same progress: at elapsed 600, progress 0.5 gives scale 0.985
            // and alpha 0.45.
            scale.value = minScale + (maxScale - minScale) * progress
            bgAlpha.value = minAlpha + (maxAlpha - minAlpha) * progress

            delay(frameMs)
        }
    }
}
