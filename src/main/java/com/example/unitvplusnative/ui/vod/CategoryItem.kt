/*
 * Draws a category row as a clickable surface. Its fill is tinted when the row is selected and
 * tinted more strongly when it is focused. The name takes the free width and the count sits at the
 * right edge. The focus requester is attached only when one is passed, while the Right key always
 * moves focus to rightFocusRequester.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

/**
 * One row of the catalogue's category panel: the name and its count. The selected row is
 * highlighted (in the kids tab's own colour) and carries focusRequester; Right goes to the grid.
 */
@Composable
fun CategoryItem(
    name: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    count: Int,
    focusRequester: FocusRequester?,
    isKids: Boolean,
    rightFocusRequester: FocusRequester,
) {
    // One accent drives both the selected fill and the count text, and kids rows use a different
    // one.
    val accent = if (isKids) Color(0xFFFFB300) else Color(0xFF00B8B4)
    // Selected rows get the accent at 25% alpha and focused rows at 45%, so a focused row stands
    // out even when it is also the selected one.
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier)
            .focusProperties { right = rightFocusRequester },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) accent.copy(alpha = 0.25f) else Color.Transparent,
            contentColor = Color.White,
            focusedContainerColor = accent.copy(alpha = 0.45f),
            focusedContentColor = Color.White,
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(8.dp))
        ),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name the width left after the count, so a long name ends in an
            // ellipsis instead of pushing the count out of the row.
            Text(
                text = name,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            // The count takes the accent only on the selected row and is gray otherwise.
            Text(text = count.toString(), color = if (isSelected) accent else Color.Gray, fontSize = 12.sp)
        }
    }
}
