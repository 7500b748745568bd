/*
 * Provides reusable composable lambdas for the dashboard: a spacer for lazy lists and three text
 * labels for Box content slots. Each is built once as an object property, so every caller gets the
 * same instance.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

internal object ComposableSingletonsDashboardScreen {
    /**
     * Adds a fixed 32 dp vertical gap as a lazy-list item.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(32.dp))
    }

    /**
     * The inner Box fills the slot and centres the white bold text, so the label stays centred
     * whatever size the slot has.
     */
    val cancelLabel: @Composable BoxScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Cancelar", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }

    val exitLabel: @Composable BoxScope.() -> Unit = {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Sair", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }

    /**
     * Unlike the other labels, this one has no filling Box and no explicit colour; its size comes
     * from 24 dp horizontal and 8 dp vertical padding around 12 sp text.
     */
    val okLabel: @Composable BoxScope.() -> Unit = {
        Text(
            "OK",
            modifier = Modifier.padding(horizontal = 24.dp, vertical = 8.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
