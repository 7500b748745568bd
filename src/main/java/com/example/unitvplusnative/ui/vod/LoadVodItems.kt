package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

/**
 * Loads the grid of the current type for one category ("favorites", a server category, or
 * null/"__genres__" for all of them) into the state, cached in itemsCache per type and category,
 * and keeps the items whose title contains the search query. In the kids and anime tabs the
 * category ids carry a "movie_"/"series_" prefix, and so do the items' category ids.
 */
internal class LoadVodItems(
    private val catId: String?,
    private val query: String?,
    private val viewModel: VodViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val type = viewModel.currentType
        // The part before the first "_": "kids_series" gives "kids", while "movie" stays "movie".
        val prefix = type.substringBefore("_")
        // For example, "kids_series" and "series" give series, and "kids_movie" or "animes" give
        // movie.
        val baseType = if (type.contains("_series") || type == "series") "series" else "movie"
        val isCombined = prefix == "kids" || prefix == "animes" || prefix == "anime"
        // "__genres__" is treated as no category, so it shares the "<type>_null" cache key with a
        // null catId.
        val category = catId?.takeUnless { it == "__genres__" }
        // Favourites go under a key starting with "favorites", which invalidateFavoritesCache drops.
        val cacheKey = if (category == "favorites") "favorites_$type" else "${type}_$category"

        // The loading flag and error are cleared before the cache lookup, so even a cache hit
        // passes briefly through loading.
        viewModel._state.value = viewModel._state.value.copy(isLoadingItems = true, error = null)
        val result: Result<List<VodItem>> = viewModel.itemsCache[cacheKey]?.let { Result.success(it) } ?: when {
            category == "favorites" -> Result.success(favorites(prefix, baseType))
            category != null && isCombined -> {
                // "series_42" gives type "series" and server id "42"; the prefix is put back on
                // each item so it matches the tab's ids.
                val itemType = category.substringBefore("_")
                viewModel.xtreamRepo.getVodStreams(itemType, category.substringAfter("_"))
                    .map { items -> items.map { it.copy(categoryId = "${itemType}_${it.categoryId}") } }
            }
            category != null -> viewModel.xtreamRepo.getVodStreams(baseType, category)
            isCombined -> {
                // Every movie and series of the tab's categories; one failing side leaves the other.
                val movies = scope.async(block = FetchAllMovieStreams(viewModel))
                val series = scope.async(block = FetchAllSeriesStreams(viewModel))
                // Only items whose prefixed category belongs to this tab survive; with no
                // categories loaded yet, none do.
                val tabCatIds = viewModel._state.value.categories.map { it.id }.toSet()
                val all = movies.await().getOrDefault(emptyList()).map { it.copy(categoryId = "movie_${it.categoryId}") } +
                    series.await().getOrDefault(emptyList()).map { it.copy(categoryId = "series_${it.categoryId}") }
                Result.success(all.filter { it.categoryId in tabCatIds })
            }
            baseType == "series" -> FetchAllSeriesStreams(viewModel).invoke(scope)
            else -> FetchAllMovieStreams(viewModel).invoke(scope)
        }

        // The cache keeps the unfiltered list, so a new query reuses it and filters again.
        result.onSuccess { items ->
            viewModel.itemsCache[cacheKey] = items
            // A blank query shows everything; otherwise it is a case-insensitive substring match
            // on the title.
            val shown = if (query.isNullOrBlank()) items else items.filter { it.title.contains(query, ignoreCase = true) }
            viewModel._state.value = viewModel._state.value.copy(items = shown, isLoadingItems = false)
        }.onFailure { e ->
            viewModel._state.value = viewModel._state.value.copy(items = emptyList(), isLoadingItems = false, error = e.message)
        }
    }

    // The favourites of this tab, counted the same way as VodViewModel's favourites category:
    // by saved modality ("anime" and "animes" alike), else by type or by the tab's categories.
    private fun favorites(modality: String, baseType: String): List<VodItem> {
        // Prefixes are stripped on both sides, so a favourite matches whether its category id was
        // saved with or without "movie_"/"series_".
        val tabCatIds = viewModel._state.value.categories.map { it.id.removePrefix("movie_").removePrefix("series_") }.toSet()
        return viewModel.settingsRepo.getFavoriteVodItems().filter { fav ->
            val saved = fav.favoriteModality
            when {
                saved != null -> saved == modality || (modality.startsWith("anime") && saved.startsWith("anime"))
                // A favourite without a type counts as a movie.
                modality == "movie" || modality == "series" -> (fav.type ?: "movie") == baseType
                else -> tabCatIds.contains(fav.categoryId?.removePrefix("movie_")?.removePrefix("series_"))
            }
        }
    }
}
