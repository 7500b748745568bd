/*
 * Holds the home screen's state in a StateFlow and changes it in response to UI calls. On
 * construction it loads the live categories, drops those whose names look adult, puts a "fav" and
 * an "all" entry in front, and passes them with the "all" entry to LoadCategoryChannels. Playing a
 * channel saves its id and category in settings, then fetches its EPG, which is merged into epgMap
 * (the current title) and fullEpgMap (every entry). Each update copies the current Content state,
 * and every public action does nothing unless the state is Content.
 */
package com.example.unitvplusnative.ui.home

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.ChannelCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.TimeZone

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    internal val settingsRepo = SettingsRepository(application)
    internal val repository = XtreamRepository(settingsRepo)
    /**
     * This is internal rather than private, and loadChannels hands this view model to
     * LoadCategoryChannels and PreloadChannelEpg.
     */
    internal val _uiState = MutableStateFlow<HomeUiState>(HomeUiState.Loading)
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Names are matched by lowercase substring, so a category named "Hot Sports" contains "hot"
     * and is removed as well.
     */
    private val adultKeywords = listOf(
        "adult", "adulto", "adultos", "xxx", "18+", "erotic", "erotico", "sex", "porno", "porn", "sensual", "hot", "nude", "hentai", "playboy"
    )

    // After adultKeywords: with the categories cached, loadCategories filters them before the
    // constructor returns.
    init {
        loadCategories()
    }

    // Filtro: só remove categorias adultas, não canais
    internal fun isAdultCategory(name: String): Boolean {
        val lower = name.lowercase()
        return adultKeywords.any { lower.contains(it) }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            _uiState.value = HomeUiState.Loading
            val catsResult = repository.getLiveCategories()
            if (catsResult.isSuccess) {
                val cats = catsResult.getOrThrow().filter { !isAdultCategory(it.name) }
                // The two fixed entries always come first, ahead of the filtered provider
                // categories.
                val allCats = mutableListOf(
                    ChannelCategory("fav", "Favoritos"),
                    ChannelCategory("all", "Todos Canais")
                )
                allCats.addAll(cats)
                if (allCats.isNotEmpty()) {
                    val defaultCat = allCats.first { it.id == "all" }
                    loadChannels(allCats, defaultCat, autoPlay = true)
                } else {
                    _uiState.value = HomeUiState.Error("Nenhuma categoria encontrada.")
                }
            }
            // Only a failed result sets Error here; a successful one is handled by the branch
            // above.
            catsResult.onFailure { error ->
                _uiState.value = HomeUiState.Error("Falha ao carregar categorias: ${error.message}")
            }
        }
    }

    fun selectCategory(category: ChannelCategory) {
        val currentState = _uiState.value
        if (currentState is HomeUiState.Content) {
            // The playing channel and its URL are carried over, so changing category does not stop
            // playback.
            loadChannels(currentState.categories, category, keepSelectedChannel = currentState.selectedChannel, keepStreamUrl = currentState.streamUrl)
        }
    }

    private fun loadChannels(allCats: List<ChannelCategory>, category: ChannelCategory, keepSelectedChannel: Channel? = null, keepStreamUrl: String? = null, autoPlay: Boolean = false) {
        viewModelScope.launch(
            block = LoadCategoryChannels(category, this, allCats, keepSelectedChannel, keepStreamUrl, autoPlay)
        )
    }

    fun playChannel(channel: Channel) {
        val currentState = _uiState.value
        if (currentState is HomeUiState.Content) {
            val streamUrl = channel.streamUrl
            // These two ids are saved before the state changes, so they hold the most recent
            // channel the user chose.
            settingsRepo.lastChannelId = channel.id
            settingsRepo.lastCategoryId = channel.categoryId
            _uiState.value = currentState.copy(selectedChannel = channel, streamUrl = streamUrl)
            loadEpg(channel)
        }
    }

    /**
     * The job is kept so that each new preload request cancels the one still running.
     */
    private var preloadEpgJob: kotlinx.coroutines.Job? = null

    fun preloadEpgForChannels(channels: List<Channel>) {
        preloadEpgJob?.cancel()
        preloadEpgJob = viewModelScope.launch(Dispatchers.IO) {
            val state = _uiState.value
            if (state !is HomeUiState.Content) return@launch
            // Channels that already have a title in epgMap are skipped, based on the state when
            // the job starts.
            val toLoad = channels.filter { !state.epgMap.containsKey(it.id) }
            // Twelve channels make batches of 5, 5 and 2; each batch runs at once and is awaited,
            // then the loop waits 150 ms before the next.
            for (batch in toLoad.chunked(5)) {
                if (!isActive) return@launch
                batch.map { ch -> async(block = PreloadChannelEpg(this@HomeViewModel, ch)) }.awaitAll()
                delay(150)
            }
        }
    }

    fun zapNext() {
        val s = _uiState.value
        if (s is HomeUiState.Content && s.channels.isNotEmpty()) {
            // It wraps around: with 4 channels, index 3 goes to 0, and a selection not in the list
            // (-1) also goes to 0.
            val idx = s.channels.indexOf(s.selectedChannel).let { if (it < 0 || it >= s.channels.size - 1) 0 else it + 1 }
            playChannel(s.channels[idx])
        }
    }

    fun zapPrevious() {
        val s = _uiState.value
        if (s is HomeUiState.Content && s.channels.isNotEmpty()) {
            // Index 0, or a selection not in the list, goes to the last channel.
            val idx = s.channels.indexOf(s.selectedChannel).let { if (it <= 0) s.channels.size - 1 else it - 1 }
            playChannel(s.channels[idx])
        }
    }

    fun loadEpg(channel: Channel) {
        viewModelScope.launch {
            val state = _uiState.value
            if (state !is HomeUiState.Content) return@launch
            val epgResult = repository.getXtreamEpg(channel.id)
            if (epgResult.isSuccess) {
                val epgList = epgResult.getOrThrow()
                // The state is read again after the network call so that changes made during the
                // wait, such as other EPG loads, are not overwritten.
                val capturedState = _uiState.value
                if (capturedState is HomeUiState.Content) {
                    val newEpgMap = capturedState.epgMap.toMutableMap()
                    val newFullEpgMap = capturedState.fullEpgMap.toMutableMap()
                    if (epgList.isNotEmpty()) {
                        val now = System.currentTimeMillis()
                        // Primeiro tenta achar o programa que está rodando agora (timestamp exato)
                        var current = epgList.firstOrNull { now >= it.startMillis && now < it.endMillis }
                        // Se não achou, pega o primeiro programa que ainda não terminou
                        if (current == null) {
                            current = epgList.firstOrNull { it.endMillis > now }
                        }
                        // Se ainda não achou, compara só o horário do dia no fuso local
                        if (current == null) {
                            // This matches on time of day only. With a program from 23:00 to 01:00
                            // local time, progStart is later than progEnd, so the midnight branch
                            // matches when now is at or after 23:00 or at or before 01:00.
                            val offset = TimeZone.getDefault().getOffset(now).toLong()
                            val dayMillis = 24 * 60 * 60 * 1000L
                            val nowTime = (now + offset) % dayMillis
                            // lastOrNull means the later matching entry in the list wins.
                            current = epgList.lastOrNull { prog ->
                                val progStart = (prog.startMillis + offset) % dayMillis
                                val progEnd = (prog.endMillis + offset) % dayMillis
                                if (progStart < progEnd) {
                                    nowTime in progStart..progEnd
                                } else {
                                    // Program crosses midnight
                                    nowTime >= progStart || nowTime <= progEnd
                                }
                            }
                        }
                        // Se tudo falhar, pega o último programa
                        if (current == null) current = epgList.lastOrNull()

                        newEpgMap[channel.id] = current?.title ?: "Sem programação"
                        newFullEpgMap[channel.id] = epgList
                    } else {
                        // An empty guide is stored only in fullEpgMap. The channel still has no
                        // entry in epgMap, so preloadEpgForChannels will ask for it again.
                        newFullEpgMap[channel.id] = emptyList()
                    }
                    _uiState.value = capturedState.copy(epgMap = newEpgMap, fullEpgMap = newFullEpgMap)
                }
            }
        }
    }

    fun toggleFavorite(channelId: String) {
        // The toggle is done in settings first, and the favorites are then read back from there.
        settingsRepo.toggleFavorite(channelId)
        val state = _uiState.value
        if (state is HomeUiState.Content) {
            val favs = settingsRepo.favoriteChannels
            // If we're inside Favoritos category, remove the channel from the list immediately
            val updatedChannels = if (state.currentCategory?.id == "fav") {
                // Only inside the "fav" category is an unfavorited channel removed from the
                // visible list at once.
                state.channels.filter { favs.contains(it.id) }
            } else {
                state.channels
            }
            _uiState.value = state.copy(favoriteChannelIds = favs, channels = updatedChannels)
        }
    }
}
