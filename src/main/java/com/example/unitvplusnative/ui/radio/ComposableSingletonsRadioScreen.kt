/*
 * Holds one Compose lambda that draws the bold, light-gray "Categorias" label. It is typed as a
 * LazyItemScope extension, so it can be passed straight in as item content of a lazy list.
 */
package com.example.unitvplusnative.ui.radio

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
 * The lambda sits in a var on a singleton object, so it is built once and shared. Reassigning it
 * changes the header for every caller.
 */
internal object ComposableSingletonsRadioScreen {
  // Header item shown above the radio category list.
  internal var categoriesHeader: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Categorias",
            modifier = Modifier.padding(start = 4.dp, bottom = 8.dp),
            color = Color.LightGray,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
      }
}
