/*
 * Loads the movie category list as a suspend function object, returning the repository's Result
 * directly.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodCategory
import kotlinx.coroutines.CoroutineScope

internal class FetchMovieCategories(
    private val viewModel: VodViewModel
) : suspend (CoroutineScope) -> Result<List<VodCategory>> {
    /**
     * The scope argument goes unread; only "movie" reaches the repository.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<VodCategory>> =
        viewModel.xtreamRepo.getVodCategories("movie")
}
