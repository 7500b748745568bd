/*
 * Draws one live channel result as a padded horizontal row: an optional logo loaded
 * asynchronously, then the channel name. The box scope passed in is never used; the row fills
 * whatever size the enclosing box gives it.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.Channel

internal class LiveResultRow(
    private val channel: Channel,
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(
        boxScope: BoxScope,
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The logo shows only when it is non-null and non-empty; ifEmpty turns an empty string
            // into null so both cases skip the image.
            if (!(channel.logo?.ifEmpty { null } == null)) {
                // The 12dp end padding sits inside the 40dp size, so the image gets 28dp of width
                // and the gap before the name comes from its own box.
                AsyncImage(
                    model = channel.logo,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp).padding(end = 12.dp),
                )
            }
            // Long names end in an ellipsis instead of wrapping, so every row stays one line tall.
            Text(
                text = channel.name,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
