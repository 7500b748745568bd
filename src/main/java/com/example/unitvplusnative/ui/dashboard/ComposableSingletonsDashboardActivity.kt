/*
 * Keeps the dashboard's root composables as single shared lambdas, with themedScreen wrapping
 * DashboardScreen in the TV MaterialTheme.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.runtime.Composable
import androidx.tv.material3.MaterialTheme

internal object ComposableSingletonsDashboardActivity {
    val screen: @Composable () -> Unit = {
        DashboardScreen()
    }

    val themedScreen: @Composable () -> Unit = {
        MaterialTheme(content = screen)
    }
}
