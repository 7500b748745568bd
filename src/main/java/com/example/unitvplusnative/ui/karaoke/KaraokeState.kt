/*
 * One immutable snapshot of the karaoke screen, which starts loading, with no genres, clips,
 * selection or error.
 */
package com.example.unitvplusnative.ui.karaoke

import com.example.unitvplusnative.models.KaraokeClip
import com.example.unitvplusnative.models.KaraokeGenre

data class KaraokeState(
    val isLoading: Boolean = true,
    val genres: List<KaraokeGenre> = emptyList(),
    val selectedGenre: KaraokeGenre? = null,
    val clips: List<KaraokeClip> = emptyList(),
    val error: String? = null,
)
