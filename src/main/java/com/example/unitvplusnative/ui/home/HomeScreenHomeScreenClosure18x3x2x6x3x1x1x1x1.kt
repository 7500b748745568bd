package com.example.unitvplusnative.ui.home

import androidx.compose.runtime.MutableState

/**
 * Hides the EPG by setting its visibility state to false, which recomposes any reader of that
 * state.
 */
internal class HomeScreenHomeScreenClosure18x3x2x6x3x1x1x1x1(
    private val isEpgVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEpgVisible.value = false
    }
}
