/*
 * Draws one film or series poster on a focusable, tappable surface. Three layers are stacked in
 * drawing order: the cropped poster image, a darkening gradient, then the title text aligned to
 * the bottom-left corner.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.VodItem

/**
 * The poster card of a film or series (2:3, sized by the caller's modifier) with its title over
 * the bottom; a click hands the item to onClick.
 */
@Composable
fun VodCard(item: VodItem, modifier: Modifier = Modifier, onClick: (VodItem) -> Unit) {
    // aspectRatio is applied after the caller's modifier, so a caller giving 120.dp of width gets
    // a 180.dp-tall card. The focused container colour equals the normal one, so only the green
    // border marks focus.
    TouchFriendlyTvSurface(
        onClick = { onClick(item) },
        modifier = modifier.aspectRatio(2f / 3f),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Color(0xFF161E29), focusedContainerColor = Color(0xFF161E29)),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(8.dp))
        ),
    ) {
        // Crop fills the whole 2:3 frame, cutting the edges of posters with any other shape.
        AsyncImage(
            model = item.poster,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Clear over the top half, then darkening to 85% black at the bottom edge, so the white
        // title stays readable on light posters.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(0.5f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.85f))
            )
        )
        // Long titles stop at two lines with an ellipsis.
        Text(
            text = item.title,
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
        )
    }
}
