/*
 * Lets a Compose disposable effect turn fullscreen off when it leaves composition.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.DisposableEffectResult

class ExitVodDetailFullscreenOnDispose(private val onFullscreenChanged: (Boolean) -> Unit) : DisposableEffectResult {
    override fun dispose() {
        onFullscreenChanged(false)
    }
}
