package com.example.unitvplusnative.ui.games

import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.Channel

/**
 * The IPTV channel for a match's channel names (as GamesScreen hands them to onPlayChannel): the
 * first live channel whose name contains one of them, ignoring case; null when none does or the
 * channel list cannot be loaded.
 */
suspend fun findMatchChannel(repository: XtreamRepository, names: List<String>): Channel? =
    repository.getLiveStreams(null).getOrNull()?.firstOrNull { channel ->
        names.any { channel.name.contains(it, ignoreCase = true) }
    }
