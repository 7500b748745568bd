/*
 * Loads one series' details and exposes them to the UI as a single SeriesDetailState through a
 * StateFlow. loadSeriesDetails marks the state loading, fetches series info, and sorts the
 * seasons. When the response has no season list, it builds seasons from the episode map's keys. It
 * then merges the info fields over the passed item, which supplies fallbacks, and picks the lowest
 * season as the default. On failure only the error is set, and any earlier infoResponse and
 * selected season stay as they were. setModality should run before toggleFavorite for the chosen
 * modality to be stored with the favourite.
 */
package com.example.unitvplusnative.ui.vod

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.models.XtreamSeason

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class SeriesDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsRepo = SettingsRepository(application)
    val xtreamRepo = XtreamRepository(settingsRepo)

    private val _state = MutableStateFlow(SeriesDetailState())
    val state: StateFlow<SeriesDetailState> = _state.asStateFlow()

    /**
     * Read only by toggleFavorite.
     */
    private var currentModality: String? = null
    /**
     * Kept so toggleFavorite still has an item when state.seriesItem is null.
     */
    private var originalItem: VodItem? = null

    fun setModality(modality: String) {
        currentModality = modality
    }

    fun loadSeriesDetails(item: VodItem) {
        originalItem = item
        viewModelScope.launch {
            // The favourite flag is read before loading begins, so the screen shows it during the
            // fetch.
            val initiallyFav = settingsRepo.isVodFavorite(item.id)
            _state.value = _state.value.copy(
                isLoading = true,
                seriesItem = item,
                isFavorite = initiallyFav,
                error = null
            )
            
            xtreamRepo.getSeriesInfo(item.id).onSuccess { infoResp ->
                // Ordenar temporadas
                val validSeasons = infoResp.seasons?.sortedWith(compareBy { it.seasonNumber }) ?: emptyList()
                
                // Fallback: If no seasons array but dictionary of episodes exists
                var fallbackSeasons = validSeasons
                // Only numeric episode keys become seasons, so keys "2", "1", "x" yield seasons 1
                // and 2. Each one carries its episode list size as text.
                if (fallbackSeasons.isEmpty() && !infoResp.episodes.isNullOrEmpty()) {
                    fallbackSeasons = infoResp.episodes.keys.mapNotNull { key ->
                        val num = key.toIntOrNull()
                        if (num != null) {
                            XtreamSeason(
                                null,
                                infoResp.episodes[key]?.size?.toString(),
                                null,
                                "Temporada $num",
                                null,
                                num,
                                null,
                                null,
                                null
                            )
                        } else null
                    }.sortedBy { it.seasonNumber }
                }

                // Lowest season number, or null when no season could be found.
                val defaultSeason = fallbackSeasons.firstOrNull()?.seasonNumber
                
                // The stored response carries the rebuilt seasons, so the UI reads one list either
                // way.
                val patchedInfoResp = infoResp.copy(seasons = fallbackSeasons)
                
                // Enrich item properties from infoResp data
                val plotVal = infoResp.info?.plot ?: item.description
                // Each info field wins when present; otherwise the value already on the item is
                // kept.
                val directorVal = infoResp.info?.director ?: item.director
                val castVal = infoResp.info?.cast?.split(",")?.map { it.trim() } ?: item.cast
                // Rating "4.5" with rating5Based 4.5 gives 9.0, and "8" with rating5Based 4 stays
                // 8.0. With no usable rating, a rating5Based of 3.5 gives 7.0.
                val ratingVal = infoResp.info?.rating?.toString()?.toDoubleOrNull()?.let { r ->
                    // A rating equal to rating_5based is on a 5-point scale; bring it to 10
                    if (r > 0.0 && r <= 5.0 && (infoResp.info?.rating5Based ?: 0.0) == r) r * 2.0 else r
                } ?: infoResp.info?.rating5Based?.let { it * 2.0 } ?: item.rating
                // A releaseDate of "2019-05-01" gives 2019; a prefix that is not numeric falls
                // back to item.year.
                val releaseYearVal = infoResp.info?.releaseDate?.take(4)?.toIntOrNull() ?: item.year
                val genreVal = infoResp.info?.genre?.split(",")?.map { it.trim() } ?: item.genre
                val backdropVal = infoResp.info?.backdropPath?.firstOrNull() ?: item.backdrop
                val nameVal = infoResp.info?.name ?: item.title
                val coverVal = infoResp.info?.cover ?: item.poster
                
                val updatedSeriesItem = item.copy(
                    title = nameVal,
                    poster = coverVal,
                    backdrop = backdropVal,
                    rating = ratingVal,
                    year = releaseYearVal,
                    genre = genreVal,
                    description = plotVal,
                    director = directorVal,
                    cast = castVal
                )
                
                _state.value = _state.value.copy(
                    isLoading = false,
                    infoResponse = patchedInfoResp,
                    seriesItem = updatedSeriesItem,
                    selectedSeasonNum = defaultSeason
                )
            }.onFailure { err ->
                _state.value = _state.value.copy(
                    isLoading = false,
                    seriesItem = item,
                    error = err.message
                )
            }
        }
    }

    /**
     * The number is not checked against the loaded seasons.
     */
    fun selectSeason(seasonNum: Int) {
        _state.value = _state.value.copy(
            selectedSeasonNum = seasonNum
        )
    }

    fun toggleFavorite() {
        // Prefers the enriched item, so the stored favourite uses the fetched title and artwork.
        val itemToUpdate = _state.value.seriesItem ?: originalItem
        if (itemToUpdate != null) {
            // The modality comes from setModality first, then the item's type, then "series".
            val fallbackModality = currentModality ?: itemToUpdate.type ?: "series"
            settingsRepo.toggleVodFavorite(itemToUpdate, fallbackModality)
            // The flag is re-read from the repository after the toggle, so it matches what was
            // stored.
            _state.value = _state.value.copy(
                isFavorite = settingsRepo.isVodFavorite(itemToUpdate.id)
            )
        }
    }
}
