/*
 * Sorts matches by time, largest first, by comparing b's time before a's.
 */
package com.example.unitvplusnative.ui.games

import com.example.unitvplusnative.models.Match

class MatchTimeDescendingOrder<T> : Comparator<Match> {
    override fun compare(a: Match, b: Match): Int = compareValues(b.time, a.time)
}
