/*
 * Draws one selectable row of the live-TV category list on a TouchFriendlyTvSurface with separate
 * click and long-click callbacks. The row keeps no state: selection and count come from the
 * caller. Focus turns the row white with black text and a green outline.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

/**
 * One row of the live-TV category list: the category name, its channel count when it is above
 * zero, and a green mark when it is the category shown.
 */
@Composable
fun CategoryItem(
    category: ChannelCategory,
    count: Int,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    onLongClick: () -> Unit
) {
    // The height is fixed at 44dp so every row in the list is the same size; selection tints the
    // background at 20% green.
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 3.dp).height(44.dp),
        onLongClick = onLongClick,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) Color(0xFF8EE000).copy(alpha = 0.2f) else Color.Transparent,
            contentColor = Color.White,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(8.dp))
        )
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The name takes all width left over after the count and is cut to one line with an
            // ellipsis.
            Text(
                text = category.name,
                modifier = Modifier.weight(1f),
                fontSize = 15.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // A count of zero or below hides the number instead of showing "0".
            if (count > 0) {
                Text(text = count.toString(), fontSize = 12.sp)
            }
        }
    }
}
