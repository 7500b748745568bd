/*
 * Binds one clip to a click callback, so invoking this object calls onClipClick with that clip.
 */
package com.example.unitvplusnative.ui.karaoke

import com.example.unitvplusnative.models.KaraokeClip

internal class KaraokeClipClick(
    private val onClipClick: (KaraokeClip) -> Unit,
    private val clip: KaraokeClip,
) : () -> Unit {
    override fun invoke() {
        onClipClick(clip)
    }
}
