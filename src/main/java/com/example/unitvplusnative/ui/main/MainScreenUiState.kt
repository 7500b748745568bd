/*
 * The states the main screen renders: loading, loaded strings, or the failure's cause.
 */
package com.example.unitvplusnative.ui.main

sealed interface MainScreenUiState {
    object Loading : MainScreenUiState
    data class Success(val data: List<String>) : MainScreenUiState
    data class Error(val throwable: Throwable) : MainScreenUiState
}
