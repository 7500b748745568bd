/*
 * Adapts a key function over (index, item) to the index-only form that lazy lists use for item
 * keys.
 */
package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem

class TopSectionItemKey(
    private val key: (Int, VodItem) -> Any,
    private val items: List<VodItem>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(index, items[index])
}
