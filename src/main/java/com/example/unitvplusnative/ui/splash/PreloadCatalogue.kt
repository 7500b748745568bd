/*
 * Runs four repository catalogue fetches concurrently and returns only after all of them finish.
 */
package com.example.unitvplusnative.ui.splash

import com.example.unitvplusnative.data.XtreamRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class PreloadCatalogue(
    private val repository: XtreamRepository
) : suspend (CoroutineScope) -> Unit {

    // Preloads categories and movie streams in parallel; results are discarded
    override suspend fun invoke(scope: CoroutineScope) {
        // coroutineScope suspends until every child completes; if one fetch throws, its siblings
        // are cancelled and the exception reaches the caller.
        coroutineScope {
            launch { repository.getLiveCategories() }
            launch { repository.getVodCategories("movie") }
            launch { repository.getVodCategories("series") }
            launch { repository.getVodStreams("movie") }
        }
    }
}
