/*
 * Shows a modal dialog that collects a PIN of up to four characters, masked as typed, and hands it
 * to the caller. Two remembered state values link the pieces: the text field writes pin and clears
 * showError, while the submit button reads pin and either calls onPinSubmit or sets showError.
 * Cancelling or dismissing the dialog calls onCancel, and nothing here closes the dialog after a
 * submit.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

@Composable
fun PinModal(
    title: String,
    onPinSubmit: (String) -> Unit,
    onCancel: () -> Unit
) {
    // Holds the digits entered so far; it starts empty and never grows beyond four characters
    // because of the length check in onValueChange.
    var pin by remember { mutableStateOf("") }
    // Becomes true only when submit is pressed with fewer than four characters, and goes back to
    // false on the next edit.
    var showError by remember { mutableStateOf(false) }

    // A back press or outside tap goes through onCancel, the same path as the Cancelar button.
    Dialog(onDismissRequest = onCancel) {
        Box(
            modifier = Modifier
                .background(Color(0xFF1E293B))
                .padding(24.dp)
                .width(300.dp),
            contentAlignment = Alignment.Center
        ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(title, color = Color.White, style = MaterialTheme.typography.titleLarge)
                
                OutlinedTextField(
                    value = pin,
                    onValueChange = { 
                        if (it.length <= 4) pin = it 
                        showError = false
                    },
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    visualTransformation = PasswordVisualTransformation(),
                    isError = showError,
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        unfocusedTextColor = Color.White,
                        focusedTextColor = Color.White
                    )
                )

                // The error line appears only while showError is true, so the layout grows by one
                // row.
                if (showError) {
                    Text("PIN incorreto", color = Color.Red)
                }

                Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                    Button(
                        onClick = onCancel
                    ) {
                        Text("Cancelar", color = Color.White)
                    }
                    // Submitting "123" sets showError and skips onPinSubmit, while "1234" is
                    // passed on as typed.
                    Button(
                        onClick = { 
                            if (pin.length == 4) onPinSubmit(pin) 
                            else showError = true
                        }
                    ) {
                        Text("Entrar", color = Color.White)
                    }
                }
            }
        }
    }
}
