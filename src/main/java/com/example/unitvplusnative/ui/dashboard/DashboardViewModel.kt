/*
 * Loads the dashboard's video rows in stages and publishes each stage through one StateFlow.
 * Loading starts at creation and again on retry. Movies come first and fill the featured and
 * trending rows. Series then fill the recent row and a mixed featured list. Last, each featured
 * item is enriched with details one at a time. Any exception outside the per-item enrichment
 * replaces the whole state with an error message.
 */
package com.example.unitvplusnative.ui.dashboard

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.utils.AdultContentFilter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class DashboardViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Only loadContent writes this; observers read the read-only state view below.
     */
    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    private val settingsRepo = SettingsRepository(application)
    /**
     * Enrichment calls go through this repository, which is built on the same settings repository.
     */
    internal val xtreamRepo = XtreamRepository(settingsRepo)

    init {
        loadContent()
    }

    private fun loadContent() {
        viewModelScope.launch {
            // Starting from a fresh DashboardState clears any earlier rows or error before a retry
            // reloads.
            _state.value = DashboardState(isLoading = true)

            try {
                // Load movies, render immediately
                val movies = withContext(Dispatchers.IO, FetchMovies(this@DashboardViewModel))
                    .filter { !AdultContentFilter.isAdultContent(it.title) && !AdultContentFilter.isAdultCategory(it.title) }

                // Both rows come from one shuffle, so they never share an item. With 30 movies,
                // featured gets shuffled items 0–4 and trending gets 5–19. With 3 movies, featured
                // gets all 3 and trending is empty.
                val shuffledMovies = movies.shuffled()
                val featuredMovies = shuffledMovies.take(5)
                val trendingMovies = shuffledMovies.drop(5).take(15)

                // Show rows immediately
                _state.value = DashboardState(
                    isLoading = false,
                    featured = featuredMovies,
                    trending = trendingMovies,
                    recent = emptyList()
                )

                // Series arrive after
                delay(300)
                // The 300 ms pause lets the movie rows render before the series request starts.
                val series = withContext(Dispatchers.IO, FetchSeries(this@DashboardViewModel))
                    .filter { !AdultContentFilter.isAdultContent(it.title) && !AdultContentFilter.isAdultCategory(it.title) }
                val shuffledSeries = series.shuffled()

                // Building mixed featured list: prefer 3 movies, 2 series if available
                val finalFeatured = if (shuffledSeries.isNotEmpty()) {
                    val featuredItems = mutableListOf<VodItem>()
                    val mPart = shuffledMovies.take(3)
                    val sPart = shuffledSeries.take(2)
                    featuredItems.addAll(mPart)
                    featuredItems.addAll(sPart)
                    featuredItems.shuffled()
                } else {
                    shuffledMovies.take(5)
                }

                // The copy keeps isLoading and trending from the movie stage and sets recent to
                // the first 15 shuffled series.
                _state.value = _state.value.copy(
                    featured = finalFeatured,
                    recent = shuffledSeries.take(15)
                )

                // Slowly enrich featured items with plot/backdrop in background
                delay(1500)
                val enrichedFeatured = mutableListOf<VodItem>()
                // Items are enriched one after another, not in parallel, with a 200 ms pause after
                // each.
                for (item in finalFeatured) {
                    try {
                        val enriched = withContext(Dispatchers.IO) {
                            if (item.type == "series") {
                                val res = xtreamRepo.getSeriesInfo(item.id)
                                // A failed Result gives null info, so every field falls back to
                                // the item's own value.
                                val info = res.getOrNull()?.info
                                // Series get only director, genre and year; their description and
                                // backdrop stay unchanged.
                                item.copy(
                                    director = info?.director ?: item.director,
                                    genre = info?.genre?.split(",")?.map { it.trim() } ?: item.genre,
                                    year = info?.releaseDate?.take(4)?.toIntOrNull() ?: item.year
                                )
                            } else {
                                val res = xtreamRepo.getVodInfo(item.id)
                                val info = res.getOrNull()?.info
                                item.copy(
                                    description = info?.plot ?: info?.description ?: item.description,
                                    backdrop = info?.backdropPath?.firstOrNull() ?: item.backdrop,
                                    director = info?.director ?: item.director,
                                    genre = info?.genre?.split(",")?.map { it.trim() } ?: item.genre,
                                    year = info?.releaseDate?.take(4)?.toIntOrNull() ?: item.year
                                )
                            }
                        }
                        // Output keeps the order of finalFeatured, and a failed item keeps its
                        // original data, so the final featured list always has the same size as
                        // the one shown before enrichment.
                        enrichedFeatured.add(enriched)
                    } catch (e: Exception) {
                        // Keep the original item when enrichment fails
                        enrichedFeatured.add(item)
                    }
                    delay(200) // Small delay between API calls
                }

                // Final update with enriched data
                _state.value = _state.value.copy(featured = enrichedFeatured)

            } catch (e: Exception) {
                // This replaces the state entirely, so rows already shown are dropped along with
                // the loading flag.
                _state.value = DashboardState(
                    isLoading = false,
                    error = "Erro ao carregar conteúdo. Verifique sua conexão."
                )
            }
        }
    }

    /**
     * Runs the whole staged load again from the loading state.
     */
    fun retry() {
        loadContent()
    }
}
