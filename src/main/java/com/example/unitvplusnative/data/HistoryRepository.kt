/*
 * Keeps a watch history of movies and series in memory as a StateFlow and mirrors it to
 * SharedPreferences as a single JSON string. The constructor loads the stored list. After that,
 * addHistoryItem and updatePlaybackPosition rewrite the whole list, publish it on the flow and
 * save it. Entries are matched by id plus type. Titles flagged by AdultContentFilter are never
 * added and are filtered out of getMovies and getSeries.
 */
package com.example.unitvplusnative.data

import android.content.Context
import android.content.SharedPreferences
import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.utils.AdultContentFilter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HistoryRepository(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("unitv_history", Context.MODE_PRIVATE)
    private val gson = Gson()
    /**
     * addHistoryItem applies this cap to movie and series items separately, so at most 100 are
     * kept. Items of any other type are dropped there.
     */
    private val MAX_ITEMS_PER_TYPE = 50

    private val _historyFlow = MutableStateFlow<List<HistoryItem>>(emptyList())
    val historyFlow: StateFlow<List<HistoryItem>> = _historyFlow.asStateFlow()

    init {
        loadHistory()
    }

    private fun loadHistory() {
        val json = prefs.getString("history_items", null)
        if (json != null) {
            val type = object : TypeToken<List<HistoryItem>>() {}.type
            try {
                val items: List<HistoryItem> = gson.fromJson(json, type)
                _historyFlow.value = items
            } catch (e: Exception) {
                _historyFlow.value = emptyList()
            }
        }
    }

    fun addHistoryItem(item: HistoryItem) {
        if (AdultContentFilter.isAdultContent(item.title) || AdultContentFilter.isAdultCategory(item.title)) return

        val current = _historyFlow.value.toMutableList()
        
        // Remove existing item with same ID and Type to push it to the front
        current.removeAll { it.id == item.id && it.type == item.type }
        
        // Add new item at the beginning
        current.add(0, item)

        // Enforce limits (take 50 movies, take 50 series)
        val movies = current.filter { it.type == "movie" }.sortedByDescending { it.timestamp }.take(MAX_ITEMS_PER_TYPE)
        val series = current.filter { it.type == "series" }.sortedByDescending { it.timestamp }.take(MAX_ITEMS_PER_TYPE)

        // For example, with 50 movies stored, adding a new movie keeps the 50 with the newest
        // timestamps, so the oldest drops out. The merged list is then ordered newest first.
        val newList = (movies + series).sortedByDescending { it.timestamp }
        
        _historyFlow.value = newList
        saveHistory(newList)
    }

    private fun saveHistory(list: List<HistoryItem>) {
        val json = gson.toJson(list)
        // apply() writes in the background, and the flow already holds the new list.
        prefs.edit().putString("history_items", json).apply()
    }

    fun getMovies(): List<HistoryItem> = _historyFlow.value.filter { it.type == "movie" && !AdultContentFilter.isAdultContent(it.title) && !AdultContentFilter.isAdultCategory(it.title) }.sortedByDescending { it.timestamp }
    fun getSeries(): List<HistoryItem> = _historyFlow.value.filter { it.type == "series" && !AdultContentFilter.isAdultContent(it.title) && !AdultContentFilter.isAdultCategory(it.title) }.sortedByDescending { it.timestamp }

    fun updatePlaybackPosition(id: String, type: String, position: Long, duration: Long, streamUrl: String? = null, episodeTitle: String? = null, episodeId: String? = null) {
        val current = _historyFlow.value.toMutableList()
        // Only an existing entry with the same id and type is updated; otherwise nothing changes
        // or is saved. Null streamUrl, episodeTitle or episodeId arguments keep the stored values.
        // The entry keeps its place in the list but gets a fresh timestamp, and getMovies and
        // getSeries re-sort by that timestamp.
        val index = current.indexOfFirst { it.id == id && it.type == type }
        
        if (index >= 0) {
            val item = current[index]
            val updatedItem = item.copy(
                lastPosition = position,
                totalDuration = duration,
                timestamp = System.currentTimeMillis(),
                streamUrl = streamUrl ?: item.streamUrl,
                lastEpisodeTitle = episodeTitle ?: item.lastEpisodeTitle,
                lastEpisodeId = episodeId ?: item.lastEpisodeId
            )
            current[index] = updatedItem
            _historyFlow.value = current
            saveHistory(current)
        }
    }

    fun getItem(id: String, type: String): HistoryItem? {
        return _historyFlow.value.find { it.id == id && it.type == type }
    }
}
