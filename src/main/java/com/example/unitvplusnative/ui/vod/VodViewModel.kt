/*
 * Loads video-on-demand categories and items for a content type string and publishes them through
 * a single StateFlow. loadData fetches categories (one source, or movie and series merged and
 * filtered by name for kids and anime types), puts a "favorites" pseudo-category with a count
 * first, then starts an items load for no category. selectCategory and setSearchQuery reload items
 * through loadItems. Category and item loads share loadJob, so starting one cancels whatever load
 * is still running. itemsCache is cleared whenever loadData proceeds, and its favorites entries
 * are dropped by invalidateFavoritesCache.
 */
package com.example.unitvplusnative.ui.vod

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.VodCategory
import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class VodViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Every update replaces the whole state value through copy, so collectors always see a
     * complete snapshot.
     */
    internal val _state = MutableStateFlow(VodState())
    val state = _state.asStateFlow()

    internal val settingsRepo = SettingsRepository(application)
    internal val xtreamRepo = XtreamRepository(settingsRepo)

    /**
     * The text before the first "_" selects the modality, e.g. "kids_series" gives "kids" and
     * "movie" gives "movie".
     */
    internal var currentType = "movie"
    internal val itemsCache = mutableMapOf<String, List<VodItem>>()

    private var loadJob: Job? = null
    private var currentSearchQuery: String = ""

    fun loadData(type: String) {
        // A reload is skipped only when the type is unchanged and both categories and items are
        // already present; if either list is empty the same type loads again.
        if (currentType == type && _state.value.categories.isNotEmpty() && _state.value.items.isNotEmpty()) return
        currentType = type
        itemsCache.clear()
        
        // A newer call cancels this load, with the items load that it started.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoadingCategories = true, error = null)
            // Example: "kids_series" gives prefix "kids" and baseType "series"; "series" gives
            // "series"; "anime_movie", "movie" and plain "kids" all give "movie".
            val prefix = type.substringBefore("_")
            val baseType = if (type.contains("_series") || (!type.contains("_movie") && type == "series")) "series" else "movie"
            
            // Only the kids, animes and anime prefixes merge both sources; every other type
            // fetches categories for baseType alone.
            val isCombined = prefix == "kids" || prefix == "animes" || prefix == "anime"
            if (isCombined) {
                // Both fetches run concurrently inside this coroutine; a failed fetch becomes an
                // empty list, so the other source can still fill the tab.
                val deferredMovies = async(block = FetchMovieCategories(this@VodViewModel))
                val deferredSeries = async(block = FetchSeriesCategories(this@VodViewModel))
                
                // Prefixing keeps ids from the two sources apart after merging, e.g. id "12" from
                // each becomes "movie_12" and "series_12".
                val movieCats = deferredMovies.await().getOrDefault(emptyList()).map { it.copy(id = "movie_${it.id}") }
                val seriesCats = deferredSeries.await().getOrDefault(emptyList()).map { it.copy(id = "series_${it.id}") }
                
                // Matching is a substring test on the lowercased name, so "Kids Jr" matches both
                // "kid" and "jr"; any prefix other than kids uses the anime word list.
                val filteredCats = (movieCats + seriesCats).filter { cat ->
                    val catName = cat.name.lowercase()
                    if (prefix == "kids") {
                        catName.contains("kid") || 
                        catName.contains("kids") ||
                        catName.contains("infantil") || 
                        catName.contains("criança") || 
                        catName.contains("cartoon") || 
                        catName.contains("disney") || 
                        catName.contains("nickelodeon") || 
                        catName.contains("nick") || 
                        catName.contains("boomerang") ||
                        catName.contains("baby") ||
                        catName.contains("junior") ||
                        catName.contains("jr") ||
                        catName.contains("toon") ||
                        catName.contains("family") ||
                        catName.contains("fantasia") ||
                        catName.contains("aventura") ||
                        catName.contains("familia") ||
                        catName.contains("natalino") ||
                        catName.contains("desenho") ||
                        catName.contains("infantis") ||
                        catName.contains("animação") ||
                        catName.contains("animacao") ||
                        catName.contains("gloob") ||             // <--- Canal Gloob
                        catName.contains("discovery kids") ||    // <--- Canal Discovery Kids
                        catName.contains("pluto")
                    } else {
                        catName.contains("anime") ||
                        catName.contains("animes") ||
                        catName.contains("manga") ||
                        catName.contains("seinen") ||
                        catName.contains("shonen") ||
                        catName.contains("shojo") ||
                        catName.contains("ova") ||
                        catName.contains("webtoon") ||
                        catName.contains("crunchyroll") ||
                        catName.contains("funimation") ||
                        catName.contains("doramas")
                    }
                }
                
                // Contar favoritos para a aba
                val currentFavs = settingsRepo.getFavoriteVodItems()
                // Prefixes are stripped back to raw ids so they compare with the categoryId stored
                // on favorites that have no modality.
                val catIds = filteredCats.map { it.id.removePrefix("movie_").removePrefix("series_") }.toSet()
                val modality = if (prefix == "kids") "kids" else prefix
                // A favorite with a modality counts when it matches, with anime and animes treated
                // as the same; one without a modality counts only if its category is among the
                // filtered ones.
                val favCount = currentFavs.count { fav ->
                    val fModality = fav.favoriteModality
                    if (fModality != null) {
                        fModality == modality || (modality == "anime" && fModality == "animes") || (modality == "animes" && fModality == "anime")
                    } else {
                        catIds.contains(fav.categoryId?.removePrefix("movie_")?.removePrefix("series_"))
                    }
                }
                
                // The favorites entry always sits first, ahead of the filtered categories.
                _state.value = _state.value.copy(categories = listOf(VodCategory("favorites", "Favoritos", favCount)) + filteredCats, isLoadingCategories = false)
                loadItems(null)
            } else {
                // On failure the error message is stored and no items load starts.
                xtreamRepo.getVodCategories(baseType).onSuccess { cats ->
                    val currentFavs = settingsRepo.getFavoriteVodItems()
                    // Favorites without a modality or type are counted as movies.
                    val favCount = currentFavs.count { fav ->
                        val fModality = fav.favoriteModality
                        if (fModality != null) {
                            fModality == baseType
                        } else {
                            fav.type == baseType || (fav.type == null && baseType == "movie")
                        }
                    }
                    _state.value = _state.value.copy(
                        categories = listOf(VodCategory("favorites", "Favoritos", favCount)) + cats, 
                        isLoadingCategories = false
                    )
                    loadItems(null)
                }.onFailure { e ->
                    _state.value = _state.value.copy(isLoadingCategories = false, error = e.message)
                }
            }
        }
    }

    /**
     * Keeps the favorites count and any open favorites list in step with changed favorites,
     * without refetching categories.
     */
    fun invalidateFavoritesCache() {
        Log.d("VOD_FAV", "invalidateFavoritesCache called. SelectedCategory: ${_state.value.selectedCategory}")
        
        // Drops every cached list whose key starts with "favorites", so the next favorites load
        // does not reuse old results.
        itemsCache.keys.removeAll { it.startsWith("favorites") }
        
        // Update favorites count in categories list
        val favIndex = _state.value.categories.indexOfFirst { it.id == "favorites" }
        Log.d("VOD_FAV", "invalidateFavoritesCache: favIndex = $favIndex")
        
        if (favIndex != -1) {
            // Example: "kids" gives "movie" and "kids_series" gives "series".
            val baseType = if (!currentType.contains("_series") && currentType != "series") "movie" else "series"
            val modality = currentType.substringBefore("_").let { if (it == "kids") "kids" else it }
            
            val allFavs = settingsRepo.getFavoriteVodItems()
            Log.d("VOD_FAV", "invalidateFavoritesCache: Retrieved ${allFavs.size} favorites")
            // Built from the categories currently shown, minus the pseudo-category, to match
            // legacy favorites by their raw category id.
            val catIds = _state.value.categories.filter { it.id != "favorites" }.map { it.id.removePrefix("movie_").removePrefix("series_") }.toSet()
            
            // For movie and series a modality must match exactly and a legacy favorite is compared
            // by type, defaulting to movie; for other modalities anime and animes count as one and
            // a legacy favorite matches by category id.
            val favCount = allFavs.count { item ->
                val fModality = item.favoriteModality
                if (fModality != null) {
                    when (modality) {
                        "movie", "series" -> fModality == modality
                        "kids" -> fModality == "kids"
                        else -> fModality == modality || (modality == "anime" && fModality == "animes") || (modality == "animes" && fModality == "anime")
                    }
                } else {
                    // Fallback to legacy if needed
                    when (modality) {
                        "movie", "series" -> (item.type ?: "movie") == baseType
                        else -> catIds.contains(item.categoryId?.removePrefix("movie_")?.removePrefix("series_"))
                    }
                }
            }
            // Only the favorites entry changes, and every other category keeps its position.
            val newCats = _state.value.categories.map { 
                if (it.id == "favorites") it.copy(count = favCount) else it 
            }
            Log.d("VOD_FAV", "invalidateFavoritesCache: New favCount = $favCount")
            _state.value = _state.value.copy(categories = newCats)
        }

        // A reload keeps the current search query, so the visible favorites list reflects the
        // change at once.
        if (_state.value.selectedCategory == "favorites") {
            Log.d("VOD_FAV", "invalidateFavoritesCache: Currently viewing favorites. Forcing reload.")
            loadItems("favorites", currentSearchQuery)
        }
    }

    fun selectCategory(categoryId: String?) {
        // Selecting the same category again does nothing, except favorites, which always reloads.
        if (_state.value.selectedCategory == categoryId && categoryId != "favorites") return
        _state.value = _state.value.copy(selectedCategory = categoryId)
        loadItems(categoryId, currentSearchQuery)
    }

    fun setSearchQuery(query: String) {
        // An unchanged query is ignored; otherwise items reload for the selected category, which
        // may be null.
        if (currentSearchQuery == query) return
        currentSearchQuery = query
        loadItems(_state.value.selectedCategory, query)
    }

    /**
     * Cancelling loadJob also stops a categories load that is still running, so a fresh selection
     * or search replaces it.
     */
    private fun loadItems(catId: String?, query: String? = null) {
        loadJob?.cancel()
        loadJob = viewModelScope.launch(block = LoadVodItems(catId, query, this))
    }
}
