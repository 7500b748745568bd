/*
 * Draws one live-TV channel row with no state of its own; every flag and action comes from the
 * caller. A TouchFriendlyTvSurface carries the click and long-click, and an onKeyEvent modifier on
 * it catches the remote's info key. The colours and borders are chosen from the three flags, and
 * the content Row lays out the number, logo, text column and icons. Both the tap on the icon and
 * the key press go to the same onInfoClick.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

/**
 * One row of the live-TV channel list: number, logo, name, the programme on now, a heart for a
 * favourite and an info mark. Click plays, long click toggles the favourite, and the remote's info
 * key or a tap on the info mark asks for the channel's guide. The playing channel is tinted and the
 * channel whose guide is open is outlined.
 */
@Composable
fun ChannelItem(
    number: Int,
    channel: Channel,
    currentProgram: String?,
    isSelected: Boolean,
    isFavorite: Boolean,
    isFocusedByEpg: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onInfoClick: () -> Unit
) {
    val green = Color(0xFF8EE000)
    // The same outline serves as the focus border and as the resting border of the channel whose
    // guide is open.
    val outline = Border(BorderStroke(2.dp, green), shape = RoundedCornerShape(8.dp))
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 3.dp)
            .height(64.dp)
            .onKeyEvent {
                // Only the key release is consumed and triggers the guide, so one press calls
                // onInfoClick once; every other key returns false and continues to the surface.
                if (it.key == Key.Info && it.type == KeyEventType.KeyUp) { onInfoClick(); true } else false
            },
        onLongClick = onLongClick,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) green.copy(alpha = 0.2f) else Color.Transparent,
            contentColor = Color.White,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black
        ),
        border = ClickableSurfaceDefaults.border(
            border = if (isFocusedByEpg) outline else Border.None,
            focusedBorder = outline
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 36dp column keeps the logos aligned whatever the number of digits.
            Text(text = number.toString(), modifier = Modifier.width(36.dp), fontSize = 14.sp, fontWeight = FontWeight.Bold)
            AsyncImage(model = channel.logo, contentDescription = null, modifier = Modifier.size(44.dp))
            Spacer(Modifier.width(12.dp))
            // The weighted column takes the remaining width, so the heart and info icons stay at
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(text = channel.name, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The programme line is left out when there is no current programme, and the name
                // is then the only line.
                if (currentProgram != null) {
                    Text(text = currentProgram, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
            // The heart shows only for favourites and takes no input; the long click on the row
            // toggles the favourite.
            if (isFavorite) {
                Icon(Icons.Filled.Favorite, contentDescription = "Favorito", tint = Color(0xFFE53935), modifier = Modifier.size(18.dp))
            }
            // The icon handles its own taps through pointerInput, keyed on onInfoClick so the
            // detector restarts when the callback changes.
            Icon(
                Icons.Filled.Info,
                contentDescription = "Guia",
                modifier = Modifier
                    .padding(start = 8.dp)
                    .size(20.dp)
                    .pointerInput(onInfoClick) { detectTapGestures(onTap = { onInfoClick() }) }
            )
        }
    }
}
