/*
 * Holds the state of a VOD detail screen and publishes each change as a new VodDetailState copy
 * through a StateFlow. loadItemDetails first shows the passed item's favorite flag, then fetches
 * full VOD info, merges it over the item, builds a movie stream URL and finally loads related
 * movies from the same category. toggleFavorite works on the fetched item or, until that arrives,
 * the item passed to loadItemDetails. Calling setModality beforehand overrides the modality stored
 * with the favorite.
 */
package com.example.unitvplusnative.ui.vod

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VodDetailViewModel(application: Application) : AndroidViewModel(application) {
    private val settingsRepo = SettingsRepository(application)
    private val xtreamRepo = XtreamRepository(settingsRepo)

    private val _state = MutableStateFlow(VodDetailState())
    val state: StateFlow<VodDetailState> = _state.asStateFlow()

    private var currentModality: String? = null
    /**
     * Kept so that toggleFavorite still has an item while fullItem is null during loading.
     */
    private var originalItem: VodItem? = null

    fun setModality(modality: String) {
        currentModality = modality
    }

    fun loadItemDetails(item: VodItem) {
        originalItem = item
        viewModelScope.launch {
            // Clears fullItem and error from an earlier load, so stale details are not shown while
            // the new request runs.
            _state.value = _state.value.copy(
                isLoading = true,
                fullItem = null,
                isFavorite = settingsRepo.isVodFavorite(item.id),
                error = null
            )
            // Fetched fields win and the item's own values fill gaps. For example, durationSecs
            // 5400 becomes "90 min" and a releaseDate of "2019-05-03" gives year 2019. The stream
            // URL uses the movie's stream id, or the item id, with its container extension, which
            // defaults to mp4. The /series/ segment is then replaced with /movie/. On failure the
            // passed item is shown as fullItem and the exception message becomes the error.
            xtreamRepo.getVodInfo(item.id).fold(
                onSuccess = { response ->
                    val info = response.info
                    val movieData = response.movieData
                    
                    val containerId = movieData?.streamId?.toString() ?: item.id
                    val ext = movieData?.containerExtension ?: "mp4"
                    val streamUrl = xtreamRepo.getEpisodeStreamUrl(containerId, ext).replace("/series/", "/movie/")
                    
                    val fullItem = item.copy(
                        title = info?.name ?: item.title,
                        description = info?.plot ?: info?.description ?: item.description,
                        director = info?.director ?: item.director,
                        cast = info?.cast?.split(",")?.map { it.trim() } ?: info?.actors?.split(",")?.map { it.trim() } ?: item.cast,
                        duration = info?.durationStr ?: info?.durationSecs?.let { s -> "${s / 60} min" },
                        backdrop = info?.backdropPath?.firstOrNull() ?: item.backdrop,
                        rating = info?.rating?.toDoubleOrNull() ?: item.rating,
                        year = info?.releaseDate?.take(4)?.toIntOrNull() ?: item.year,
                        genre = info?.genre?.split(",")?.map { it.trim() } ?: item.genre,
                        streamUrl = streamUrl
                    )
                    
                    _state.value = _state.value.copy(isLoading = false, fullItem = fullItem)

                    // Related Items
                    val categoryId = movieData?.categoryId
                    if (categoryId != null) {
                        // Shuffles the category, keeps 15 entries and then drops the current
                        // movie, so the list has at most 15 items. A failed fetch gives an empty
                        // list.
                        val related = xtreamRepo.getVodStreams("movie", categoryId).getOrNull()
                            ?.shuffled()?.take(15)?.filter { it.id != item.id } ?: emptyList()
                        // Runs after isLoading is already false, so related movies appear after
                        // the details.
                        _state.value = _state.value.copy(relatedMovies = related)
                    }
                },
                onFailure = { e -> 
                    _state.value = _state.value.copy(isLoading = false, error = e.message, fullItem = item) 
                }
            )
        }
    }

    fun toggleFavorite() {
        // Returns without doing anything if no item has been loaded yet.
        val item = _state.value.fullItem ?: originalItem ?: return
        // Uses the value from setModality first, then the item's type, then "movie".
        val modality = currentModality ?: item.type ?: "movie"
        settingsRepo.toggleVodFavorite(item, modality)
        // Reads the flag back from the repository instead of flipping it locally.
        _state.value = _state.value.copy(isFavorite = settingsRepo.isVodFavorite(item.id))
    }
}
