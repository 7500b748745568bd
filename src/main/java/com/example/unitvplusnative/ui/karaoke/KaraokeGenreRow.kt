/*
 * Renders one genre entry of a lazy list, looked up by index in items, as a focusable and
 * clickable TV surface. Selection is read from the shared KaraokeState on each composition, and a
 * click passes the genre to the view model's selectGenre. Focus wiring lets the selected row be
 * targeted through selectedGenreFocusRequester, sends rightward moves to gridFocusRequester, and
 * stops upward moves at the first row.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.KaraokeGenre
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

class KaraokeGenreRow(
    private val items: List<KaraokeGenre>,
    private val selectedGenreFocusRequester: FocusRequester,
    private val viewModel: KaraokeViewModel,
    private val stateDelegate: State<KaraokeState>,
    private val gridFocusRequester: FocusRequester,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val genre = items[index]
        // Genres are matched by path rather than by object identity.
        val isSelected = stateDelegate.value.selectedGenre?.path == genre.path
        val clickableShape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp))
        // A selected row keeps a faint fill when unfocused, and focus raises any row to 0.4 alpha.
        val surfaceColors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) Color.White.copy(alpha = 0.2f) else Color.Transparent,
            focusedContainerColor = Color.White.copy(alpha = 0.4f),
        )
        val border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(8.dp)),
        )
        val modifier = Modifier.fillMaxWidth()
            .then(if (isSelected) Modifier.focusRequester(selectedGenreFocusRequester) else Modifier)
            .focusProperties {
                // Pressing right from any genre row moves focus to the grid.
                right = gridFocusRequester
                // Keep focus from leaving the list upwards from the first genre
                if (index == 0) {
                    up = FocusRequester.Cancel
                }
            }
        TouchFriendlyTvSurface(
            onClick = { viewModel.selectGenre(genre) },
            modifier = modifier,
            shape = clickableShape,
            colors = surfaceColors,
            border = border,
        ) {
            Row(
                modifier = Modifier.padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = genre.name.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() },
                    color = Color.White,
                    fontSize = 14.sp
                )
                // The spacer takes the remaining width, which pushes the count to the right edge.
                Spacer(modifier = Modifier.weight(1f))
                // A null count leaves nothing after the spacer, while a count of 0 is still shown
                // and is dimmed unless the row is selected.
                if (genre.count != null) {
                    Text(
                        text = genre.count.toString(),
                        color = if (isSelected) Color.White else Color.White.copy(alpha = 0.5f),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
