package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope

// Loads the series streams, falling back to an empty list on failure.
internal class FetchSeries(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> List<VodItem> {
    /**
     * Any failure from getVodStreams is swallowed, so callers cannot tell an error from an account
     * with no series.
     */
    override suspend fun invoke(scope: CoroutineScope): List<VodItem> =
        viewModel.xtreamRepo.getVodStreams("series").getOrElse { emptyList() }
}
