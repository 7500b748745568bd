/*
 * Requests focus for the current tab's FocusRequester after a 100 ms delay. An unknown tab key
 * does nothing, and any exception from the request is ignored.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class FocusCurrentTab(
    private val tabFocusRequesters: Map<String, FocusRequester>,
    private val currentTab: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(100)
        try {
            tabFocusRequesters[currentTab]?.requestFocus()
        } catch (_: Exception) { }
    }
}
