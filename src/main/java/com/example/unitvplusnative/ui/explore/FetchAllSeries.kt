/*
 * Suspend function value that ignores its scope and returns the repository's Result of "series"
 * streams, passing null as the second argument.
 */
package com.example.unitvplusnative.ui.explore

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope

internal class FetchAllSeries(
    private val model: ExploreViewModel
) : suspend (CoroutineScope) -> Result<List<VodItem>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<VodItem>> = model.xtreamRepo.getVodStreams("series", null)
}
