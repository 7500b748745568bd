package com.example.unitvplusnative

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberNavBackStack
import androidx.navigation3.ui.NavDisplay
import com.example.unitvplusnative.ui.main.MainScreen
import kotlinx.serialization.Serializable

/** The key of the template screen, MainScreen; serializable so the back stack can be saved. */
@Serializable
object Main : NavKey

@Composable
fun MainNavigation() {
    // Backstack state holds the current navigation destination
    val backStack = rememberNavBackStack(Main)
    // Removing the last key lets NavDisplay pop; with only Main left the stack can empty, so Back
    // then leaves the screen.
    val onBack: () -> Unit = { backStack.removeLastOrNull() }
    
    // Provider maps data keys to UI entries
    val entryProvider = entryProvider<androidx.navigation3.runtime.NavKey> {
        // Main is the sole registered key; keys pushed by onItemClick need an entry here
        // or NavDisplay cannot render them.
        entry<Main> {
            MainScreen(
                onItemClick = { backStack.add(it) },
                modifier = Modifier
                    .safeDrawingPadding()
                    .padding(16.dp)
            )
        }
    }

    // Renders the top of backStack through entryProvider.
    NavDisplay(
        backStack = backStack,
        onBack = onBack,
        entryProvider = entryProvider
    )
}
