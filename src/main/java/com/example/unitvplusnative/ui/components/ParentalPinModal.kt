/*
 * Shows a four-slot PIN prompt whose state lives in two remembered strings, pin and errorMessage,
 * which are handed to ParentalPinDigitKeyHandler; the handler receives the key events of the
 * focused Column and updates those strings, and the recomposed texts show the progress and any
 * error. Keys arrive only once the Column holds focus, so the focus request runs after the first
 * composition.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import com.example.unitvplusnative.utils.ParentalControlManager

/**
 * Parental PIN dialog typed with the remote's digit keys: four digits are checked against the
 * stored PIN (or saved as the new PIN when [isSettingNewPin]); a match calls [onUnlock], a wrong PIN
 * shows an error and starts over. Dismissing the dialog calls [onDismiss].
 */
@Composable
fun ParentalPinModal(
    onUnlock: () -> Unit,
    onDismiss: () -> Unit,
    isSettingNewPin: Boolean = false
) {
    val context = LocalContext.current
    // Remembered so the manager is fetched once, not on every recomposition of the dialog.
    val parentalManager = remember { ParentalControlManager.getInstance(context) }
    val pin = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val focusRequester = remember { FocusRequester() }
    // The handler is rebuilt only when the mode or the unlock callback changes; it keeps the same
    // pin and errorMessage state objects, so typed digits survive a rebuild.
    val onKey = remember(isSettingNewPin, onUnlock) {
        ParentalPinDigitKeyHandler(isSettingNewPin, parentalManager, onUnlock, pin, errorMessage)
    }

    // Back or a touch outside the dialog goes to onDismiss, never to onUnlock.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .width(320.dp)
                .background(Color(0xFF1E293B), RoundedCornerShape(12.dp))
                .padding(24.dp)
                .focusRequester(focusRequester)
                .onKeyEvent(onKey)
                .focusable(),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                if (isSettingNewPin) "Defina o novo PIN" else "Digite o PIN",
                color = Color.White,
                style = MaterialTheme.typography.titleLarge
            )
            // One dot per digit typed, dashes for the rest.
            Text(
                "●".repeat(pin.value.length) + "–".repeat(4 - pin.value.length),
                color = Color.White,
                fontSize = 28.sp
            )
            // The error line takes space only when a message is set, so an empty string hides it.
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = Color.Red)
            }
        }
    }
    // If the focus request fails, the exception is swallowed and the dialog still shows, but digit
    // keys will not reach onKeyEvent until the Column gains focus another way.
    LaunchedEffect(Unit) {
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }
}
