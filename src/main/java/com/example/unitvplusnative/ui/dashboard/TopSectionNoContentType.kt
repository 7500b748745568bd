/*
 * Returns null as the content type for every index, after reading items[index], which throws when
 * the index is out of range.
 */
package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem

class TopSectionNoContentType(
    private val items: List<VodItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
