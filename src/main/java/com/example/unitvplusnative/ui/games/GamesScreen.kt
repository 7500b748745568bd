/*
 * Renders a games guide screen with a 240dp side menu on the left and a content area on the right
 * that redraws from GamesViewModel's state. The three menu entries ask the view model to load
 * today's matches, tomorrow's matches or a league table. The content area checks the state in a
 * fixed order: a spinner while loading, then the error text, then the standings table or the match
 * list. Two focus requesters link the parts: one sits on the first menu entry and is focused again
 * whenever focusCategoriesTrigger changes, and one sits on the first row of whichever list is
 * visible, where moving right from any menu entry lands. Selecting a match card passes its
 * lowercased channel names to onPlayChannel.
 */
package com.example.unitvplusnative.ui.games

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.Match
import com.example.unitvplusnative.models.TeamStanding
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

// COMPONENT: Sidebar Menu Item
@Composable


private fun SideMenuItem(
    title: String,
    iconRes: Int,
    onClick: () -> Unit,
    focusRequester: FocusRequester? = null,
    modifier: Modifier = Modifier
) {
    // Tracks focus only to pick the label colour, because the focused container turns solid white
    // and white text would vanish on it.
    var isFocused by remember { mutableStateOf(false) }
    
    // The requester is chained only when one is given, so only the entry that the screen targets
    // by code carries one. The caller's modifier, which holds its focusProperties, comes first in
    // both branches.
    val combinedModifier = if (focusRequester != null) {
        modifier
            .fillMaxWidth()
            .height(60.dp)
            .onFocusChanged { isFocused = it.isFocused }
            .focusRequester(focusRequester)
    } else {
        modifier
            .fillMaxWidth()
            .height(60.dp)
            .onFocusChanged { isFocused = it.isFocused }
    }

    // Unfocused entries are nearly transparent white, focused ones solid white, and pressed ones
    // 80% white.
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = combinedModifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color.White.copy(alpha = 0.05f),
            focusedContainerColor = Color.White,
            pressedContainerColor = Color.White.copy(alpha = 0.8f)
        )
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon keeps the drawable's own colours instead of taking the surface's content
            // tint.
            Icon(
                painter = painterResource(id = iconRes),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.Unspecified // Keep original colors
            )
            Spacer(Modifier.width(16.dp))
            // Text colour follows isFocused, as set by onFocusChanged above: black on the white
            // focused container, white otherwise.
            Text(
                text = title,
                color = if (isFocused) Color.Black else Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

@Composable
private fun MatchCard(
    match: Match,
    onPlayChannel: (List<String>) -> Unit,
    modifier: Modifier = Modifier
) {
    // Focus is tracked here, but the focused look comes from the surface's focused colour and
    // green border, not from this flag.
    var isFocused by remember { mutableStateOf(false) }
    // Both checks are substring matches that ignore case, so a status such as "Ao Vivo 2T" still
    // counts as live and "encerrado" counts as ended.
    val isLive = match.status.contains("Ao Vivo", ignoreCase = true)
    val isEnded = match.status.contains("Encerrado", ignoreCase = true)
    
    // Ended games always show the fixed upper-case label, while every other status is shown
    // exactly as received. For example, "Encerrado" becomes "ENCERRADO" and "Ao Vivo" stays "Ao
    // Vivo".
    val statusDisplay = when {
        isEnded -> "ENCERRADO"
        isLive -> match.status
        else -> match.status
    }
    
    // This is an exact, case-sensitive comparison on the displayed text. Only "ENCERRADO" turns
    // red and only exactly "Ao Vivo" turns green, so a live status like "Ao Vivo 2T" falls through
    // to gray.
    val statusColor = when (statusDisplay) {
        "ENCERRADO" -> Color(0xFFFF4444)
        "Ao Vivo" -> Color(0xFF00FF00)
        else -> Color.Gray
    }

    // The click lambda is remembered and keyed on the match and the callback, so the surface gets
    // the same instance across recompositions until either one changes.
    val onClickPlay = remember(match, onPlayChannel) {
        {
            // The channel text is split on commas, then each piece is trimmed and lowercased. For
            // example, "Globo, SporTV" gives ["globo", "sportv"], and an empty tvInfo gives a list
            // with one empty string.
            val names = match.tvInfo.split(",").map { it.trim().lowercase() }
            onPlayChannel(names)
        }
    }

    // The fixed 75dp height keeps every card the same size regardless of how much text each column
    // holds.
    val combinedModifier = modifier
        .fillMaxWidth()
        .height(75.dp)
        .onFocusChanged { isFocused = it.isFocused }

    // The green 2dp border appears only on focus, which is the main visual cue for the selected
    // card.
    TouchFriendlyTvSurface(
        onClick = onClickPlay,
        modifier = combinedModifier,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xFF1E1E1E),
            focusedContainerColor = Color(0xFF2A2A2A)
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(12.dp))
        )
    ) {
        // The row splits its width into a fixed 90dp league column, then home, centre and away
        // columns weighted 1 : 1.5 : 1.
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Left: League
            Column(
                modifier = Modifier.width(90.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The logo URL is passed straight to Coil, which loads it asynchronously into a
                // 24dp box.
                AsyncImage(
                    model = match.leagueLogoUrl,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(2.dp))
                // League names wrap to two lines and then end in an ellipsis so the fixed card
                // height is not exceeded.
                Text(
                    text = match.leagueName,
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 10.sp,
                    textAlign = TextAlign.Center,
                    maxLines = 2,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
            }
            
            Spacer(Modifier.width(16.dp))
            // The divider takes the row's full height inside the vertical padding.
            Divider(
                modifier = Modifier.width(1.dp).fillMaxHeight(),
                color = Color.White.copy(alpha = 0.1f)
            )
            Spacer(Modifier.width(16.dp))

            // Home Team
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Home and away logos are 32dp, larger than the 24dp league logo.
                AsyncImage(
                    model = match.homeTeamLogoUrl,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(2.dp))
                // Team names are cut to one line with an ellipsis so a long name cannot push the
                // centre column.
                Text(
                    text = match.homeTeamName,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
            }

            // Score/Time & TV Channels
            Column(
                modifier = Modifier.weight(1.5f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Started or finished games show the score with a line of time, status and date
                // coloured by statusColor. Games that have not started show the kickoff time in
                // the large slot and the date in gray instead.
                if (isLive || isEnded) {
                    Text(
                        text = match.score,
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = "${match.time} | $statusDisplay | ${match.date}",
                        color = statusColor,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                } else {
                    Text(
                        text = match.time,
                        color = Color.White,
                        fontSize = 22.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Spacer(Modifier.height(2.dp))
                    Text(
                        text = match.date,
                        color = Color.Gray,
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The channel line is drawn only when tvInfo has text, although the card still
                // calls onPlayChannel on click either way.
                if (match.tvInfo.isNotEmpty()) {
                    Spacer(Modifier.height(3.dp))
                    Text(
                        text = match.tvInfo,
                        color = Color(0xFF8EE000),
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                }
            }

            // Away Team
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AsyncImage(
                    model = match.awayTeamLogoUrl,
                    contentDescription = null,
                    modifier = Modifier.size(32.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = match.awayTeamName,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
            }
        }
    }
}

/**
 * Column widths here mirror StandingRow: 40dp fixed cells and a weighted team column. The extra
 * 16dp horizontal padding matches the row's inner padding, so the labels line up over the values.
 */
@Composable
internal fun StandingsHeader() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Labels are in Portuguese and follow the same order as the values in StandingRow:
        // position, team, points, played, wins, draws, losses and goal difference.
        Text("Pos", modifier = Modifier.width(40.dp), color = Color.Gray)
        Text("Time", modifier = Modifier.weight(1f), color = Color.Gray)
        Text("P", modifier = Modifier.width(40.dp), color = Color.Gray, textAlign = TextAlign.Center)
        Text("J", modifier = Modifier.width(40.dp), color = Color.Gray, textAlign = TextAlign.Center)
        Text("V", modifier = Modifier.width(40.dp), color = Color.Gray, textAlign = TextAlign.Center)
        Text("E", modifier = Modifier.width(40.dp), color = Color.Gray, textAlign = TextAlign.Center)
        Text("D", modifier = Modifier.width(40.dp), color = Color.Gray, textAlign = TextAlign.Center)
        Text("SG", modifier = Modifier.width(40.dp), color = Color.Gray, textAlign = TextAlign.Center)
    }
    // The divider sits below the header row in the same parent as the header.
    Divider(color = Color.White.copy(alpha = 0.2f))
}

/**
 * Each row is a clickable surface with an empty click action, so a D-pad can move through the
 * table and scroll it while showing the focused border.
 */
@Composable
private fun StandingRow(standing: TeamStanding, modifier: Modifier = Modifier) {
    // This flag is written on focus changes but not read in this method's content.
    var isFocused by remember { mutableStateOf(false) }
    
    TouchFriendlyTvSurface(
        onClick = { },
        modifier = modifier
            .fillMaxWidth()
            .height(60.dp)
            .onFocusChanged { isFocused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xFF1E1E1E),
            focusedContainerColor = Color(0xFF2A2A2A)
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(8.dp))
        )
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Position is the only numeric field and is converted here. The other statistics are
            // drawn as the text they already hold.
            Text(standing.position.toString(), modifier = Modifier.width(40.dp), color = Color.White, fontWeight = FontWeight.Bold)
            
            // The team column takes all width left over by the seven 40dp cells. Long names are
            // not cut, unlike the names on the match cards.
            Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
                AsyncImage(
                    model = standing.teamLogoUrl,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(Modifier.width(12.dp))
                Text(
                    text = standing.teamName,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Points are bold and full white, while the remaining statistics are dimmed to 80%
            // alpha.
            Text(standing.points, modifier = Modifier.width(40.dp), color = Color.White, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(standing.played, modifier = Modifier.width(40.dp), color = Color.White.copy(alpha = 0.8f), textAlign = TextAlign.Center)
            Text(standing.wins, modifier = Modifier.width(40.dp), color = Color.White.copy(alpha = 0.8f), textAlign = TextAlign.Center)
            Text(standing.draws, modifier = Modifier.width(40.dp), color = Color.White.copy(alpha = 0.8f), textAlign = TextAlign.Center)
            Text(standing.losses, modifier = Modifier.width(40.dp), color = Color.White.copy(alpha = 0.8f), textAlign = TextAlign.Center)
            Text(standing.goalDifference, modifier = Modifier.width(40.dp), color = Color.White.copy(alpha = 0.8f), textAlign = TextAlign.Center)
        }
    }
}
/**
 * Composes the whole screen from the view model state. The caller bumps focusCategoriesTrigger to
 * send focus back to the menu and may pass the requester of the active tab so that moving up
 * leaves the screen.
 */
@Composable
fun GamesScreen(
    viewModel: GamesViewModel,
    focusCategoriesTrigger: Int,
    activeTabFocusRequester: FocusRequester? = null,
    onPlayChannel: (List<String>) -> Unit = {}
) {
    // The view model's StateFlow is collected, so every new state recomposes the screen.
    val uiState by viewModel.uiState.collectAsState()
    // Both requesters are remembered so they keep their identity across recompositions, which the
    // focusProperties links below need.
    val todayFocusRequester = remember { FocusRequester() }
    val rightFocusRequester = remember { FocusRequester() }

    // The effect runs again each time the trigger value changes, moving focus to "Jogos de Hoje".
    LaunchedEffect(focusCategoriesTrigger) {
        // requestFocus throws if the requester is not attached to a node yet, and the catch keeps
        // that case from crashing the screen.
        try {
            todayFocusRequester.requestFocus()
        } catch (e: Exception) {
            // Focus might not be set up yet
        }
    }

    Row(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // --- Menu Lateral (Esquerda) ---
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(240.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Guia de Jogos",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp, bottom = 16.dp)
            )

            // Only this entry holds a requester, so it is the one that focus returns to. Moving up
            // from it goes to the active tab when one is given, or to the default search
            // otherwise.
            SideMenuItem(
                title = "Jogos de Hoje",
                iconRes = com.example.unitvplusnative.R.drawable.ic_today_color,
                onClick = { viewModel.loadTodayData() },
                focusRequester = todayFocusRequester,
                modifier = Modifier.focusProperties { 
                    // Moving right goes to the first row of the visible list, because
                    // rightFocusRequester is attached only to index 0 there.
                    right = rightFocusRequester 
                    up = activeTabFocusRequester ?: FocusRequester.Default
                }
            )
            // Like the other entries, this one sends right moves to the first list row but leaves
            // up to the default focus search.
            SideMenuItem(
                title = "Jogos de Amanhã",
                iconRes = com.example.unitvplusnative.R.drawable.ic_calendar_color,
                onClick = { viewModel.loadTomorrowData() },
                modifier = Modifier.focusProperties { right = rightFocusRequester }
            )
            // The league code "bra.1" is passed unchanged to the view model, which decides what it
            // loads.
            SideMenuItem(
                title = "Classificação",
                iconRes = com.example.unitvplusnative.R.drawable.ic_trophy_color,
                onClick = { viewModel.loadStandings("bra.1") },
                modifier = Modifier.focusProperties { right = rightFocusRequester }
            )
        }

        Spacer(modifier = Modifier.width(32.dp))

        // --- Conteúdo Principal (Direita) ---
        Box(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The checks run in order, so a loading state hides any error or data, and an error
            // hides the lists.
            if (uiState.isLoading) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFF003D3B))
            } else if (uiState.error != null) {
                // This branch runs only after the null check above, so the !! here reads a
                // non-null error.
                Text(
                    text = uiState.error!!,
                    color = Color.Red,
                    modifier = Modifier.align(Alignment.Center),
                    fontSize = 18.sp
                )
            } else {
                // The standings flag picks the table over the match list. A loaded table is shown
                // even if matches are also held in the state.
                if (uiState.isShowingStandings) {
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 32.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // One item comes before the rows, so items() below still counts rows from
                        // zero and index 0 stays the first team.
                        item(content = ComposableSingletonsGamesScreen.standingsHeaderItem)
                        items(uiState.standings.size) { index ->
                            val standing = uiState.standings[index]
                            // Only the first row takes rightFocusRequester and an up link to the
                            // active tab, tying the table to the side menu and the tab bar.
                            StandingRow(
                                standing,
                                modifier = if (index == 0) Modifier
                                    .focusRequester(rightFocusRequester)
                                    .focusProperties { up = activeTabFocusRequester ?: FocusRequester.Default } else Modifier
                            )
                        }

                    }
                } else {
                    // An empty match list shows a centred message instead of an empty LazyColumn.
                    if (uiState.matches.isEmpty()) {
                        Text(
                            text = "Nenhum jogo encontrado para esta data.",
                            color = Color.White,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    } else if (uiState.matches.isEmpty()) {
                        Text(
                            text = "Nenhum jogo importante encontrado para esta data.",
                            color = Color.White.copy(alpha = 0.5f),
                            fontSize = 18.sp,
                            modifier = Modifier.align(Alignment.Center)
                        )
                    } else {
                         LazyColumn(
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(bottom = 32.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Rows are built by index from the current list, and each card gets
                            // the same onPlayChannel callback from the caller.
                            items(uiState.matches.size) { index ->
                                val match = uiState.matches[index]
                                // As in the table, only the first card holds rightFocusRequester
                                // and the up link, so the menu's right moves land at the top of
                                // the list.
                                MatchCard(
                                    match = match,
                                    onPlayChannel = onPlayChannel,
                                    modifier = if (index == 0) Modifier
                                        .focusRequester(rightFocusRequester)
                                        .focusProperties { up = activeTabFocusRequester ?: FocusRequester.Default } else Modifier
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
