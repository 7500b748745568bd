/*
 * Builds a four-digit PIN from number keys held in shared state, and serves as the key handler
 * itself. On the fourth digit it either stores the PIN through the manager, when a new one is
 * being set, or validates it. A match calls onSuccess; a mismatch sets an error and empties the
 * PIN so entry restarts.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent

import com.example.unitvplusnative.utils.ParentalControlManager

/**
 * Trata teclas numéricas: dígitos completam o PIN (máx. 4) e, ao completar os quatro dígitos,
 * valida (ou grava novo PIN) via [parentalManager]. Retorna true quando o evento foi consumido.
 */
internal class ParentalPinDigitKeyHandler(
    private val isSettingNewPin: Boolean,
    private val parentalManager: ParentalControlManager,
    private val onSuccess: () -> Unit,
    private val pin: MutableState<String>,
    private val errorMessage: MutableState<String>,
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        val event = keyEvent.nativeKeyEvent
        // Only key-down events are handled; others return false so other handlers can take them.
        if (event.action != android.view.KeyEvent.ACTION_DOWN) {
            return false
        }
        // Maps number key codes to their digit, e.g. KEYCODE_7 minus KEYCODE_0 gives "7"; other
        // keys give null.
        val digit = when (event.keyCode) {
            in android.view.KeyEvent.KEYCODE_0..android.view.KeyEvent.KEYCODE_9 ->
                (event.keyCode - android.view.KeyEvent.KEYCODE_0).toString()
            else -> null
        }
        if (digit != null) {
            // With four digits held, more digits are still consumed but ignored.
            if (pin.value.length < 4) {
                pin.value = pin.value + digit
                if (pin.value.length == 4) {
                    if (isSettingNewPin) {
                        parentalManager.setPin(pin.value)
                        onSuccess()
                    } else {
                        if (parentalManager.validatePin(pin.value)) {
                            onSuccess()
                        } else {
                            errorMessage.value = "Senha Incorreta!"
                            pin.value = ""
                        }
                    }
                }
            }
            return true
        }

        return false
    }
}
