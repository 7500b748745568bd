package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * This class removes the lifecycle observer when the composable is disposed.
 */
class RemovePlayerLifecycleObserverOnDispose(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    /**
     * Without this, the observer would keep getting lifecycle events after the composable leaves.
     */
    override fun dispose() {
        // Removing an observer that is not registered does nothing, so a repeated dispose is
        // harmless.
        owner.lifecycle.removeObserver(observer)
    }
}
