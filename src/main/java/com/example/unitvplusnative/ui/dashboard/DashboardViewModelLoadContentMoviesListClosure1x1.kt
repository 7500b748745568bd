package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope

// Loads the movie streams, falling back to an empty list on failure.
internal class DashboardViewModelLoadContentMoviesListClosure1x1(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> List<VodItem> {
    /**
     * Any failure from getVodStreams is swallowed, so callers cannot tell an error from an account
     * with no movies.
     */
    override suspend fun invoke(scope: CoroutineScope): List<VodItem> =
        viewModel.xtreamRepo.getVodStreams("movie").getOrElse { emptyList() }
}
