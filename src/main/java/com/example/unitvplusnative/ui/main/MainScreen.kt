/*
 * Shows a list of names as greetings, driven by a view model's state flow. The stateful MainScreen
 * gets a MainScreenViewModel, collects its uiState, and on Success hands the list to the stateless
 * overload. That overload puts one Greeting per string in a Column. The previews call the
 * stateless overload directly, with fixed data inside the theme.
 */
package com.example.unitvplusnative.ui.main

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.navigation3.runtime.NavKey
import com.example.unitvplusnative.data.DefaultDataRepository
import com.example.unitvplusnative.theme.UniTVPlusNativeTheme

@Composable
fun MainScreen(
    onItemClick: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MainScreenViewModel = viewModel(
        factory = viewModelFactory {
            // The factory hands the view model its repository; it is used only when the caller
            // passes no view model.
            initializer { MainScreenViewModel(DefaultDataRepository()) }
        }
    ),
) {
    // Collection pauses while the lifecycle is below STARTED, so updates stop reaching the UI off
    // screen.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    when (val data = uiState) {
        // Nothing is drawn while loading.
        MainScreenUiState.Loading -> {}
        is MainScreenUiState.Success -> MainScreen(data.data, modifier)
        is MainScreenUiState.Error -> Text("Error loading data: ${data.throwable.message}")
    }
}

@Composable
fun MainScreen(
    data: List<String>,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier) {
        // Greetings keep the list's order; an empty list leaves the Column empty.
        for (name in data) {
            Greeting(name)
        }
    }
}

@Composable
fun Greeting(name: String, modifier: Modifier = Modifier) {
    Text(
        text = "Hello $name!",
        modifier = modifier
    )
}

@Preview
@Composable
fun MainScreenPreview() {
    UniTVPlusNativeTheme {
        MainScreen(listOf("Compose", "Room", "Kotlin"))
    }
}

@Preview(
    name = "portrait",
    device = "spec:width=411dp,height=891dp",
)
@Composable
fun MainScreenPortraitPreview() {
    UniTVPlusNativeTheme {
        MainScreen(listOf("Compose", "Room", "Kotlin"))
    }
}
