/*
 * Wraps one repository call as a suspend function object, so callers can invoke it like a lambda
 * to load movie streams.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope

internal class FetchAllMovieStreams(
    private val viewModel: VodViewModel
) : suspend (CoroutineScope) -> Result<List<VodItem>> {
    /**
     * Passes "movie" with a null second argument and returns the repository's Result unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<VodItem>> =
        viewModel.xtreamRepo.getVodStreams("movie", null)
}
