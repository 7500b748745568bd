/*
 * Collects a username and password and signs in through the shared signIn function from the splash
 * package. Local state holds the two fields, an error message and a loading flag. The button first
 * checks the fields, then launches signIn in the composition's coroutine scope with a new
 * SettingsRepository. On the result it either calls onLoginSuccess or shows the server's message,
 * or a connection error when there is none. The loading flag both relabels the button and stops a
 * second sign-in from starting while one is running.
 */
package com.example.unitvplusnative.ui.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Button
import androidx.tv.material3.Text
import com.example.unitvplusnative.R
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.ui.splash.signIn
import kotlinx.coroutines.launch

/**
 * Login form: username and password, checked by the panel through the same sign-in as the splash,
 * which stores the session; onLoginSuccess runs once it is stored.
 */
@Composable
fun LoginScreen(onLoginSuccess: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // remember, not rememberSaveable, so the typed text survives recomposition but not a
    // configuration change or process death.
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var message by remember { mutableStateOf<String?>(null) }
    var loading by remember { mutableStateOf(false) }
    // Only the text colours change, to white for the dark background; everything else keeps the
    // TextFieldDefaults values, and both fields share this one set.
    val fieldColors = TextFieldDefaults.colors(unfocusedTextColor = Color.White, focusedTextColor = Color.White)

    Box(
        modifier = Modifier.fillMaxSize().background(Color(0xFF0A0F1D)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.width(360.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(id = R.drawable.login_logo),
                contentDescription = "Logo",
                contentScale = ContentScale.Fit,
                modifier = Modifier.width(200.dp)
            )
            OutlinedTextField(
                value = username,
                onValueChange = { username = it },
                label = { Text("Usuário") },
                singleLine = true,
                colors = fieldColors
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("Senha") },
                singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                colors = fieldColors
            )
            // Shown only while message is non-null. It is cleared when a sign-in starts, so an old
            // error does not stay up during the request.
            message?.let { Text(it, color = Color(0xFFFF6B6B)) }
            Button(
                onClick = {
                    if (username.isBlank() || password.isBlank()) {
                        // isBlank also treats whitespace as empty, so "   " in either field shows
                        // this message and no request is made.
                        message = "Preencha usuário e senha."
                    } else if (!loading) {
                        // Set before launching, so a second press during the request matches
                        // neither branch and does nothing.
                        loading = true
                        message = null
                        scope.launch {
                            // getOrNull turns a failed Result into null, which the check below
                            // handles like a rejected login. The username is trimmed, but the
                            // password is sent exactly as typed.
                            val response = signIn(context, SettingsRepository(context), username.trim(), password).getOrNull()
                            // Cleared before branching, so the button is usable again on both the
                            // success and the failure path.
                            loading = false
                            // Success means signIn stored the session; anything else shows why.
                            if (response != null && response.status && response.dns != null) {
                                onLoginSuccess()
                            } else {
                                // Falls back to the connection text whenever there is no server
                                // message: a null response, or for example status true with dns
                                // null and message null, shows "Erro de conexão. Verifique sua
                                // internet."
                                message = response?.message ?: "Erro de conexão. Verifique sua internet."
                            }
                        }
                    }
                }
            ) {
                // Only the label follows loading; the button stays enabled, and the onClick guard
                // is what blocks repeated presses.
                Text(if (loading) "Entrando..." else "Entrar")
            }
        }
    }
}
