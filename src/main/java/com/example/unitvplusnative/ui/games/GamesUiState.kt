/*
 * Immutable games-screen state whose defaults describe an idle screen with no matches, no
 * standings, standings hidden and no error.
 */
package com.example.unitvplusnative.ui.games

import com.example.unitvplusnative.models.Match
import com.example.unitvplusnative.models.TeamStanding

data class GamesUiState(
  val isLoading: Boolean = false,
  val matches: List<Match> = emptyList(),
  val standings: List<TeamStanding> = emptyList(),
  val isShowingStandings: Boolean = false,
  val error: String? = null
)
