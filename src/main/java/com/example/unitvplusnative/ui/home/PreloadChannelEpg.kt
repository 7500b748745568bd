/*
 * Fetches one channel's EPG and merges it into the home screen state. It picks a title to show for
 * "now" and stores the full program list for the channel. The state is read only after the fetch
 * returns, so the merge builds on whatever state is current at that point. It changes nothing if
 * the fetch fails, returns no programs, or the screen is not showing content.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.EpgProgram
import kotlinx.coroutines.CoroutineScope

internal class PreloadChannelEpg(
    private val viewModel: HomeViewModel,
    private val channel: Channel
) : suspend (CoroutineScope) -> Result<List<EpgProgram>> {

    override suspend fun invoke(scope: CoroutineScope): Result<List<EpgProgram>> {
        val result = viewModel.repository.getXtreamEpg(channel.id)
        if (result.isSuccess) {
            val programs = result.getOrThrow()
            if (programs.isNotEmpty()) {
                // If the state changed to loading or error during the fetch, the programs are
                // discarded.
                val currentState = viewModel._uiState.value
                if (currentState is HomeUiState.Content) {
                    val newEpgMap = currentState.epgMap.toMutableMap()
                    val newFullEpgMap = currentState.fullEpgMap.toMutableMap()

                    // Find current program
                    val now = System.currentTimeMillis()
                    // Find best EPG title (current first, then next, then by time of day, then last)
                    val nowProg = programs.find { now >= it.startMillis && now < it.endMillis }
                                  ?: programs.find { it.endMillis > now }
                                  ?: run {
                                      // Last resort: find by time-of-day (daily repeating programs)
                                      val tzOffset = java.util.TimeZone.getDefault().getOffset(now).toLong()
                                      val dayMillis = 24 * 60 * 60 * 1000L
                                      // `nowTime` is milliseconds since local midnight. For
                                      // example, 14:30 local time gives 52,200,000.
                                      val nowTime = (now + tzOffset) % dayMillis

                                      // This is reached only when every program has already ended.
                                      // It searches from the end so that the latest matching entry
                                      // wins.
                                      programs.asReversed().find { ep ->
                                          val startTime = (ep.startMillis + tzOffset) % dayMillis
                                          val endTime = (ep.endMillis + tzOffset) % dayMillis
                                          // A slot that crosses midnight, such as 23:00 to 01:00,
                                          // has a start later than its end, so it matches times
                                          // after 23:00 or before 01:00.
                                          if (startTime < endTime) nowTime in startTime..endTime
                                          else nowTime >= startTime || nowTime <= endTime
                                      }
                                  }
                                  ?: programs.lastOrNull()

                    newEpgMap[channel.id] = nowProg?.title ?: "Sem programação"
                    newFullEpgMap[channel.id] = programs

                    viewModel._uiState.value = currentState.copy(epgMap = newEpgMap, fullEpgMap = newFullEpgMap)
                }
            }
        }
        // The repository result is returned unchanged, so callers see failures even though the
        // state was left untouched.
        return result
    }
}
