package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Nothing is acquired by the matching effect, so disposal has nothing to undo.
 */
class PlayerActivityOnCreateLambdaInlinedOnDisposeClosure0x6x0x1 : DisposableEffectResult {
    override fun dispose() {}
}
