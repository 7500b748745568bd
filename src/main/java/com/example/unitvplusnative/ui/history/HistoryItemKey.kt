/*
 * Turns a per-entry key function into one taking a grid index by reading the entry at that index.
 */
package com.example.unitvplusnative.ui.history

import com.example.unitvplusnative.models.HistoryItem

class HistoryItemKey(
    private val key: (HistoryItem) -> Any,
    private val items: List<HistoryItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
