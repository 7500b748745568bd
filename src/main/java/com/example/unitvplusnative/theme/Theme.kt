package com.example.unitvplusnative.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/**
 * Theme of the template screen (MainScreen's previews): Material 3 with its default colours and type.
 */
@Composable
fun UniTVPlusNativeTheme(content: @Composable () -> Unit) {
    // No colour scheme or typography is passed, so Material 3 defaults apply.
    MaterialTheme(content = content)
}
