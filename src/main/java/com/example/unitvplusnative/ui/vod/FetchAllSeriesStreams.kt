/*
 * Does the same as the movie stream loader but asks the view model's repository for the "series"
 * stream list instead.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope

internal class FetchAllSeriesStreams(
    private val viewModel: VodViewModel
) : suspend (CoroutineScope) -> Result<List<VodItem>> {
    /**
     * The null second argument matches the movie loader's call.
     */
    override suspend fun invoke(scope: CoroutineScope): Result<List<VodItem>> =
        viewModel.xtreamRepo.getVodStreams("series", null)
}
