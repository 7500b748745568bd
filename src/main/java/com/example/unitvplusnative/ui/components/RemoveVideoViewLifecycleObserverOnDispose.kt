/*
 * Unregisters a lifecycle event observer from its owner's lifecycle when the Compose disposable
 * effect is disposed, so it gets no further events.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class RemoveVideoViewLifecycleObserverOnDispose(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // If this observer was never added, the removal does nothing.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
