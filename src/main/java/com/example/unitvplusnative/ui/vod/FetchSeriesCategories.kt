/*
 * Mirrors the movie category loader, passing "series" to the same repository method.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodCategory
import kotlinx.coroutines.CoroutineScope

internal class FetchSeriesCategories(
    private val viewModel: VodViewModel
) : suspend (CoroutineScope) -> Result<List<VodCategory>> {
    /**
     * Returns the repository's Result directly.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<VodCategory>> =
        viewModel.xtreamRepo.getVodCategories("series")
}
