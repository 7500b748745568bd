/*
 * Dispose result that does nothing, for effects with nothing to release.
 */
package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.DisposableEffectResult

class ReleaseNothingOnDispose : DisposableEffectResult {
    override fun dispose() {}
}
