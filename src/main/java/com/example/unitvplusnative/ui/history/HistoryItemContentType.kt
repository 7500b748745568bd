/*
 * Adapts a per-entry content-type function to the grid's index-based form by reading the entry at
 * each index.
 */
package com.example.unitvplusnative.ui.history

import com.example.unitvplusnative.models.HistoryItem

class HistoryItemContentType(
    private val contentType: (HistoryItem) -> Any?,
    private val items: List<HistoryItem>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
