/*
 * Gives lazy lists an index-only key by looking up the item and applying key.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem

class VodDetailRelatedItemKey(
    private val key: (Int, VodItem) -> Any,
    private val items: List<VodItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
