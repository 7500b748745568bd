package com.example.unitvplusnative.util

import kotlinx.coroutines.CoroutineScope

// Delivers one upload speed sample to the progress callback.
internal class ReportUploadSpeed(
    private val onProgress: suspend (Float) -> Unit,
    private val speedMbps: Float
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs in whatever context the caller supplies; it does not switch dispatchers itself.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the callback returns, so the caller's loop waits for it.
        onProgress(speedMbps)
    }
}
