/*
 * Draws the banner grid cell at a given index. The "lancamentos" entry shows a movie carousel
 * taken from the current state. Every other entry shows a banner card that opens the PIN modal or
 * a tab.
 */
package com.example.unitvplusnative.ui.explore

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

internal class ExploreBannerItemContent(
    private val items: List<ExploreBannerItem>,
    private val onNavigateToTab: ((String) -> Unit)?,
    private val stateDelegate: State<ExploreState>,
    private val showPinModalDelegate: MutableState<Boolean>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(lazyItem: LazyGridItemScope, index: Int) {
        val item = items[index]
        if (item.key == "lancamentos") {
            // Reading the state's value here ties the carousel to state changes, and it shows at
            // most the first 50 movies.
            val movies = stateDelegate.value.lancamentosMovies.take(50)
            ExploreMovieCarouselCard(movies = movies, onClick = { onNavigateToTab?.invoke("movie") })
        } else {
            ExploreBannerCard(
                item = item,
                onClick = {
                    if (item.isProtected) showPinModalDelegate.value = true
                    else when (item.key) {
                        "weather" -> onNavigateToTab?.invoke("weather")
                        "radio" -> onNavigateToTab?.invoke("radio")
                        "karaoke" -> onNavigateToTab?.invoke("karaoke")
                    }
                },
            )
        }
    }
}
