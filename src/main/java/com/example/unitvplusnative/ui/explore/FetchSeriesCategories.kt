/*
 * Suspend function value that ignores its scope and returns the repository's Result listing VOD
 * categories of type "series", for callers to invoke later.
 */
package com.example.unitvplusnative.ui.explore

import com.example.unitvplusnative.models.VodCategory
import kotlinx.coroutines.CoroutineScope

internal class FetchSeriesCategories(
    private val model: ExploreViewModel
) : suspend (CoroutineScope) -> Result<List<VodCategory>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<VodCategory>> = model.xtreamRepo.getVodCategories("series")
}
