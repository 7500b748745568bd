package com.example.unitvplusnative.ui.games

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/**
 * Holds the header item lambda once, so each use shares one instance instead of allocating anew.
 */
internal object ComposableSingletonsGamesScreen {

    /** Lazy-list item content that shows the standings table header. */
    internal val standingsHeaderItem: @Composable LazyItemScope.() -> Unit = {
        StandingsHeader()
    }
}
