/*
 * Shows one grid cell per index by taking that clip from the list and passing KaraokeClipCard a
 * click wrapper built from the callback and the clip.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.unitvplusnative.models.KaraokeClip

/** Itens do grid; o clique repassa o clipe ao callback. */
class KaraokeClipItems(
    private val items: List<KaraokeClip>,
    private val onClipClick: (KaraokeClip) -> Unit,
) {
    @Composable
    fun LazyGridItemScope.ClipItem(index: Int) {
        val clip = items[index]
        // Keyed on both callback and clip, so the wrapper is rebuilt only when either one changes.
        val onClick = remember(onClipClick, clip) { KaraokeClipClick(onClipClick, clip) }
        KaraokeClipCard(clip, onClick)
    }
}
