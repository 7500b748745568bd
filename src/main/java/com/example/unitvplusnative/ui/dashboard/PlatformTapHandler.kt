/*
 * Pointer-input handler that turns each tap found by detectTapGestures into a call to
 * onPlatformClick with the bound platform's id.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PlatformTapHandler(
    private val onPlatformClick: (String) -> Unit,
    private val platform: Platform
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onPlatformClick(platform.id) }
        )
    }
}
