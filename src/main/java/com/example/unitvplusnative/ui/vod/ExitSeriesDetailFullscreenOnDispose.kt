package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.DisposableEffectResult

/** Reports full screen as off when the modal leaves composition. */
class ExitSeriesDetailFullscreenOnDispose(
    private val onFullscreenChanged: (Boolean) -> Unit
) : DisposableEffectResult {
    /**
     * This also runs when the effect's keys change and it restarts.
     */
    override fun dispose() {
        onFullscreenChanged(false)
    }
}
