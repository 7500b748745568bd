/*
 * Click handler that hides the EPG by setting the shared isEpgVisible state to false.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.runtime.MutableState

internal class EpgProgramClick(
    private val isEpgVisible: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isEpgVisible.value = false
    }
}
