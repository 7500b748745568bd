/*
 * Loads the channel list for one category and publishes it to the home screen state as a single
 * `HomeUiState.Content` snapshot. It takes one of three paths: "fav" filters the full stream list
 * down to the saved favorite ids, "all" filters out adult channels and may auto-pick a channel to
 * play, and any other id asks the repository for that category's streams. Each successful path
 * keeps the EPG map already in state, then starts EPG preloading for the listed channels and loads
 * the EPG for the selected channel. A failed fetch replaces the whole state with
 * `HomeUiState.Error`.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.ChannelCategory
import kotlinx.coroutines.CoroutineScope

internal class LoadCategoryChannels(
    private val category: ChannelCategory,
    private val viewModel: HomeViewModel,
    private val allCats: List<ChannelCategory>,
    private val keepSelectedChannel: Channel?,
    private val keepStreamUrl: String?,
    private val autoPlay: Boolean
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Favorites have no server-side category, so this path fetches every stream and keeps only
        // those whose id is in the saved favorite set.
        if (category.id == "fav") {
            val favIds = viewModel.settingsRepo.favoriteChannels
            // With no favorites, this path publishes an empty list without any network call and
            // keeps the current selection and stream.
            if (favIds.isEmpty()) {
                viewModel._uiState.value = HomeUiState.Content(categories = allCats, currentCategory = category, channels = emptyList(), selectedChannel = keepSelectedChannel, streamUrl = keepStreamUrl, favoriteChannelIds = favIds)
                return
            }
            val channelsResult = viewModel.repository.getLiveStreams(null)
            if (channelsResult.isSuccess) {
                val favChannels = channelsResult.getOrThrow().filter { it.id in favIds }
                // The previous full EPG map is carried over so that switching category does not
                // throw away programs that were already preloaded.
                val existingEpg = (viewModel.uiState.value as? HomeUiState.Content)?.fullEpgMap ?: emptyMap()
                viewModel._uiState.value = HomeUiState.Content(categories = allCats, currentCategory = category, channels = favChannels, selectedChannel = keepSelectedChannel, streamUrl = keepStreamUrl, fullEpgMap = existingEpg, favoriteChannelIds = favIds)
                viewModel.preloadEpgForChannels(favChannels)
                if (keepSelectedChannel != null) {
                    viewModel.loadEpg(keepSelectedChannel)
                }
            }
            // This runs after the success branch; on success `exceptionOrNull` is null, so only a
            // failure swaps the content for an error state.
            channelsResult.exceptionOrNull()?.let { viewModel._uiState.value = HomeUiState.Error("Falha ao carregar favoritos: ${it.message}") }
            return
        }

        if (category.id == "all") {
            val channelsResult = viewModel.repository.getLiveStreams(null)

            if (channelsResult.isSuccess) {
                // A channel is dropped if its own name looks adult or if the category it belongs
                // to, looked up in `allCats`, has an adult name.
                val channels = channelsResult.getOrThrow().filter { ch ->
                    // Filter out adult channels
                    !viewModel.isAdultCategory(ch.name) &&
                    allCats.none { it.id == ch.categoryId && viewModel.isAdultCategory(it.name) }
                }
                var channel = keepSelectedChannel

                // Without autoPlay the kept selection stays as it is; with autoPlay it is replaced
                // by a pick from the filtered list.
                if (autoPlay) {
                    // For example, if the last id is not in the list and the channels are "Globo
                    // SP" and "Globo RJ HD", the HD name check picks "Globo RJ HD".
                    val lastChannelId = viewModel.settingsRepo.lastChannelId
                    viewModel.settingsRepo.lastCategoryId

                    // Prefer the last watched channel, then a Globo HD channel, then any Globo channel, then the first one
                    channel = channels.find { it.id == lastChannelId }
                             ?: channels.find { it.name.contains("globo", true) && (it.name.contains("hd", true) || it.name.contains("fhd", true)) }
                             ?: channels.find { it.name.contains("globo", true) }
                             ?: channels.firstOrNull()
                }

                // The stream switches only when autoPlay actually found a channel; with autoPlay
                // on and an empty list, the old URL is kept.
                val url = if (autoPlay && channel != null) channel.streamUrl else keepStreamUrl
                val favIds = viewModel.settingsRepo.favoriteChannels
                val existingEpg = (viewModel.uiState.value as? HomeUiState.Content)?.fullEpgMap ?: emptyMap()

                viewModel._uiState.value = HomeUiState.Content(categories = allCats, currentCategory = category, channels = channels, selectedChannel = channel, streamUrl = url, fullEpgMap = existingEpg, favoriteChannelIds = favIds)
                viewModel.preloadEpgForChannels(channels)
                channel?.let { viewModel.loadEpg(it) }
            }
            channelsResult.exceptionOrNull()?.let { viewModel._uiState.value = HomeUiState.Error("Falha ao carregar canais: ${it.message}") }
            return
        }

        // Other categories are filtered by the repository using the category id, and no adult
        // filter is applied on this path.
        val channelsResult = viewModel.repository.getLiveStreams(category.id)

        if (channelsResult.isSuccess) {
            val channels = channelsResult.getOrThrow()
            val favIds = viewModel.settingsRepo.favoriteChannels
            val existingEpg = (viewModel.uiState.value as? HomeUiState.Content)?.fullEpgMap ?: emptyMap()

            viewModel._uiState.value = HomeUiState.Content(categories = allCats, currentCategory = category, channels = channels, selectedChannel = keepSelectedChannel, streamUrl = keepStreamUrl, fullEpgMap = existingEpg, favoriteChannelIds = favIds)
            viewModel.preloadEpgForChannels(channels)
            // The EPG is loaded only for a channel carried over from before, because this path
            // never picks a new one.
            keepSelectedChannel?.let { viewModel.loadEpg(it) }
        }
        channelsResult.exceptionOrNull()?.let { viewModel._uiState.value = HomeUiState.Error("Falha ao carregar canais: ${it.message}") }
    }
}
