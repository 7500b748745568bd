/*
 * Loads the Explore screen data once per ViewModel and publishes it through a StateFlow. Movie and
 * series categories are fetched concurrently, and categories whose names match kid keywords are
 * set aside. Then all movies and series are fetched concurrently, kid items are dropped, and the
 * rest are split into hero, recent-series, recommendation and new-release lists. A failed item
 * fetch ends in the catch block, which sets an error message.
 */
package com.example.unitvplusnative.ui.explore

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class ExploreViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsRepo = SettingsRepository(application)
    val xtreamRepo = XtreamRepository(settingsRepo)

    private val _state = MutableStateFlow(ExploreState())
    val state: StateFlow<ExploreState> = _state.asStateFlow()

    init {
        loadData()
    }

    /**
     * Returns early once heroMovies holds items, so repeat calls keep the current lists. If a load
     * ends with no non-kid movies, heroMovies stays empty and the next call fetches again.
     */
    fun loadData() {
        // Avoid refetching if we already have data
        if (_state.value.heroMovies.isNotEmpty()) return

        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)

            try {
                val moviesCategoriesDeff = async { xtreamRepo.getVodCategories("movie") }
                val seriesCategoriesDeff = async(block = FetchSeriesCategories(this@ExploreViewModel))

                // A failed category fetch becomes an empty list. Then no item counts as kid
                // content, and no movie category counts as a new-release category.
                val moviesCategories = moviesCategoriesDeff.await().getOrNull() ?: emptyList()
                val seriesCategories = seriesCategoriesDeff.await().getOrNull() ?: emptyList()

                val kidKeywords = listOf("kid", "kids", "infantil", "criança", "cartoon", "disney", "nickelodeon", "nick", "boomerang", "baby", "junior", "jr", "toon", "family", "fantasia", "aventura", "familia", "natalino", "desenho", "infantis", "animação", "animacao", "gloob", "discovery kids", "anime", "animes", "animation", "manga", "seinen", "shonen", "shojo", "ova", "webtoon", "crunchyroll", "pluto tv", "funimation now", "funimation")
                // Matching is by lowercase substring, so short keywords also match inside longer
                // names. For example, "Novas Séries" contains "ova", and "Desenhos Animados"
                // contains "desenho".
                val kidMovieIds = moviesCategories.filter { cat -> kidKeywords.any { cat.name.lowercase().contains(it) } }.map { it.id }.toSet()
                val kidSeriesIds = seriesCategories.filter { cat -> kidKeywords.any { cat.name.lowercase().contains(it) } }.map { it.id }.toSet()

                val moviesDeff = async(block = FetchAllMovies(this@ExploreViewModel))
                val seriesDeff = async(block = FetchAllSeries(this@ExploreViewModel))

                // A failed fetch reaches the catch below, which reports it.
                val movies = moviesDeff.await().getOrThrow()
                val series = seriesDeff.await().getOrThrow()

                val newReleaseKeywords = listOf("lançamento", "lancamento")
                val newReleaseCatIds = moviesCategories.filter { cat ->
                    newReleaseKeywords.any { cat.name.lowercase().contains(it) }
                }.map { it.id }.toSet()

                // Reversing puts the items at the end of the fetched list first.
                val adultMovies = movies.filter { it.categoryId !in kidMovieIds }.reversed()
                val adultSeries = series.filter { it.categoryId !in kidSeriesIds }.reversed()
                
                // Tag each item with its type
                val typedMovies = adultMovies.map { it.copy(type = "movie") }
                val typedSeries = adultSeries.map { it.copy(type = "series") }

                // Built from all movies, not only adultMovies, so a kid movie in a release
                // category still appears here.
                val newReleases = movies
                    .filter { it.categoryId in newReleaseCatIds }
                    .reversed()
                    .map { it.copy(type = "movie") }

                // With 40 adult movies, hero gets items 0–3 and recommendations gets items 4–33.
                // When no new-release category matched, lancamentosMovies falls back to every
                // typed adult movie.
                _state.value = _state.value.copy(
                    isLoading = false,
                    heroMovies = typedMovies.take(4),
                    recentSeries = typedSeries.take(20),
                    recommendations = typedMovies.drop(4).take(30),
                    lancamentosMovies = if (newReleases.isNotEmpty()) newReleases else typedMovies
                )
            } catch (e: Exception) {
                // Uses a fixed Portuguese message when the exception carries no message.
                _state.value = _state.value.copy(
                    isLoading = false,
                    error = e.message ?: "Erro ao carregar o Explorar"
                )
            }
        }
    }
}
