/*
 * Keeps the genre list's header as one shared composable lambda in an object, so the karaoke
 * screen reuses the same instance on each composition.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The LazyItemScope receiver ties the header to use as a lazy list item; the bottom padding spaces
 * it from the genres below.
 */
internal object ComposableSingletonsKaraokeScreen {
  // Header shown above the genre list
  internal val genresHeader: @Composable LazyItemScope.() -> Unit = {
      Text("G\u00eaneros", Modifier.padding(bottom = 16.dp), Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
  }
}
