/*
 * Keeps at most one search job. updateQuery cancels the running job and marks the state as
 * searching. It then starts a job that fetches live streams, films and series at the same time and
 * writes all three filtered lists in one state update, which also clears isSearching and sets
 * isReady.
 */
package com.example.unitvplusnative.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.utils.AdultContentFilter
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Searches the IPTV catalogue (live channels, films, series) by name for SearchScreen. A new query
 * cancels the search still running for the previous one; a blank query clears the results. Adult
 * titles are left out as on the dashboard.
 */
class SearchViewModel(application: Application) : AndroidViewModel(application) {
    private val xtreamRepo = XtreamRepository(SettingsRepository(application))
    private val _state = MutableStateFlow(SearchState())
    val state: StateFlow<SearchState> = _state.asStateFlow()
    private var searchJob: Job? = null

    fun updateQuery(query: String) {
        // Cancelling before the blank check means that clearing the query also stops a search
        // whose results would otherwise overwrite the cleared state.
        searchJob?.cancel()
        if (query.isBlank()) {
            _state.value = SearchState(query = query)
            return
        }
        _state.value = _state.value.copy(query = query, isSearching = true)
        searchJob = viewModelScope.launch {
            // A failed fetch counts as an empty list, so one failing source still leaves the other
            // two results and records no error.
            val live = async { xtreamRepo.getLiveStreams(null).getOrDefault(emptyList()) }
            val vod = async { xtreamRepo.getVodStreams("movie").getOrDefault(emptyList()) }
            val series = async { xtreamRepo.getVodStreams("series").getOrDefault(emptyList()) }
            // Matching uses the trimmed query, so " news " finds "BBC News", while the state keeps
            // the query as typed.
            fun matches(name: String) = name.contains(query.trim(), ignoreCase = true) && !AdultContentFilter.isAdultContent(name)
            _state.value = _state.value.copy(
                liveResults = live.await().filter { matches(it.name) },
                vodResults = vod.await().filter { matches(it.title) },
                seriesResults = series.await().filter { matches(it.title) },
                isSearching = false,
                isReady = true
            )
        }
    }
}
