/*
 * Drives the karaoke screen. When created, it loads the genres, puts a built-in favorites genre
 * first and selects it, which fills the clips from stored favorites. Picking any other genre
 * fetches its clips from the repository. All data the screen sees lives in one StateFlow of
 * KaraokeState, changed only by copy. Toggling a favorite writes to settings, then refreshes the
 * favorites count and, if favorites is showing, its clip list.
 */
package com.example.unitvplusnative.ui.karaoke

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.KaraokeRepository
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.models.KaraokeClip
import com.example.unitvplusnative.models.KaraokeGenre
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class KaraokeViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SettingsRepository(application)
    private val repository = KaraokeRepository(settings.apiKaraokeUrl)
    
    /**
     * Each change goes through update with copy, so collectors always get whole snapshots.
     */
    private val _state = MutableStateFlow(KaraokeState())
    val state: StateFlow<KaraokeState> = _state.asStateFlow()

    init {
        fetchGenres()
    }

    private fun fetchGenres() {
        viewModelScope.launch {
            _state.update { it.copy(isLoading = true, error = null) }
            
            val result = repository.getGenres()
            result.onSuccess { baseGenres ->
                val favCount = settings.getFavoriteKaraokeClips().size
                val favoritesGenre = KaraokeGenre(
                    "Favoritos",
                    "favorites",
                    "",
                    favCount
                )

                // Favorites goes first, so it is the genre the selection below picks.
                val genresWithFavs = mutableListOf<KaraokeGenre>()
                genresWithFavs.add(favoritesGenre)
                genresWithFavs.addAll(baseGenres)

                _state.update { it.copy(isLoading = false, genres = genresWithFavs) }
                
                if (genresWithFavs.isNotEmpty()) {
                    selectGenre(genresWithFavs.first())
                }
            }.onFailure { error ->
                _state.update { it.copy(isLoading = false, error = error.message ?: "Erro ao carregar gêneros de Karaokê") }
            }
        }
    }

    fun selectGenre(genre: KaraokeGenre) {
        // Genres are matched by path, so picking the genre already selected does nothing and keeps
        // the current clips.
        if (_state.value.selectedGenre?.path == genre.path) return
        
        // The selection is set and the old clips cleared before the fetch starts, so the UI shows
        // the new genre loading instead of the previous genre's clips.
        _state.update { it.copy(isLoading = true, selectedGenre = genre, clips = emptyList(), error = null) }
        
        viewModelScope.launch {
            // Favorites come from local settings, not the repository.
            if (genre.path == "favorites") {
                val favs = settings.getFavoriteKaraokeClips()
                _state.update { it.copy(isLoading = false, clips = favs, error = null) }
                return@launch
            }

            // This call suspends, and the user may pick another genre in the meantime.
            val result = repository.getClips(genre.endpoint)
            // An answer for a genre no longer selected is dropped.
            if (_state.value.selectedGenre?.path != genre.path) return@launch
            result.onSuccess { clips ->
                _state.update { it.copy(isLoading = false, clips = clips, error = null) }
            }.onFailure { error ->
                _state.update { it.copy(isLoading = false, error = error.message ?: "Erro ao carregar vídeos de Karaokê") }
            }
        }
    }

    fun toggleFavorite(clip: KaraokeClip) {
        // Settings are written first so that the reads below see the new favorites.
        settings.toggleKaraokeFavorite(clip)
        
        // Refresh the shown clips if favorites is selected
        val selectedGenre = _state.value.selectedGenre
        if (selectedGenre?.path == "favorites") {
            val updatedClips = settings.getFavoriteKaraokeClips()
            _state.update { it.copy(clips = updatedClips) }
        }
        
        // The count is refreshed on every toggle, whatever genre is selected.
        val updatedFavCount = settings.getFavoriteKaraokeClips().size
        // Only the favorites entry gets a new count, and every other genre is kept as it is.
        val updatedGenres = _state.value.genres.map { genre ->
            if (genre.path == "favorites") {
                genre.copy(count = updatedFavCount)
            } else {
                genre
            }
        }
        _state.update { it.copy(genres = updatedGenres) }
    }

    /**
     * Asks settings directly by URL instead of going through state, so the answer reflects a
     * toggle at once.
     */
    fun isFavorite(url: String): Boolean {
        return settings.isKaraokeFavorite(url)
    }
}
