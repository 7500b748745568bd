package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem
import kotlinx.coroutines.CoroutineScope

// Loads the movie streams; a failure reaches the caller, which shows its error.
internal class FetchMovies(
    private val viewModel: DashboardViewModel
) : suspend (CoroutineScope) -> List<VodItem> {
    /**
     * A failure from getVodStreams is thrown, so callers can tell an error from an account with no
     * movies.
     */
    override suspend fun invoke(scope: CoroutineScope): List<VodItem> =
        viewModel.xtreamRepo.getVodStreams("movie").getOrThrow()
}
