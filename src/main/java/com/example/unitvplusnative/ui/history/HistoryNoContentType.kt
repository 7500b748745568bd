/*
 * Content-type function that returns null for every history entry.
 */
package com.example.unitvplusnative.ui.history

import com.example.unitvplusnative.models.HistoryItem

object HistoryNoContentType : Function1<HistoryItem, Void?> {
    override fun invoke(item: HistoryItem): Void? = null
}
