/*
 * Recomputes one combined flag that says whether any of the five player buttons has focus, using
 * the per-button focus flags held in shared Compose state.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// Обновляет значение isAnyButtonFocused исходя из текущих значений фокуса кнопок
internal class UpdatePlayerOverlayControlsFocused(
    private val isPrevFocused: MutableState<Boolean>,
    private val isRewindFocused: MutableState<Boolean>,
    private val isPlayFocused: MutableState<Boolean>,
    private val isFastForwardFocused: MutableState<Boolean>,
    private val isNextFocused: MutableState<Boolean>,
    private val isAnyButtonFocused: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Has the shape of a suspend block run in a coroutine scope. The result is true if any flag is
     * true and false only when all five are false, so it must run again after a flag changes.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        isAnyButtonFocused.value =
            isPrevFocused.value ||
                isRewindFocused.value ||
                isPlayFocused.value ||
                isFastForwardFocused.value ||
                isNextFocused.value
    }
}
