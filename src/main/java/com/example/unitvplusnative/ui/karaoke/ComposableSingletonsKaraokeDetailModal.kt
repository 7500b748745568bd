/*
 * Keeps a shared composable lambda for the karaoke detail modal's full-screen button content in an
 * object, so each use gets the same instance.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The lambda needs a RowScope receiver, so it only fits a Row-style content slot; the icon's end
 * padding separates it from the label.
 */
internal object ComposableSingletonsKaraokeDetailModal {
  // Content of the full-screen button: icon followed by its label
  internal val fullscreenLabel: @Composable RowScope.() -> Unit = {
      Icon(Icons.Default.Fullscreen, null, Modifier.size(20.dp).padding(end = 4.dp))
      Text("Tela Cheia", fontSize = 14.sp, fontWeight = FontWeight.Bold)
  }
}
