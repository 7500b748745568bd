/*
 * Turns a per-category content-type function into an index-based one by applying it to the
 * category at that index in items.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodCategory

class VodCategoryItemContentType(private val contentType: (VodCategory) -> Any?, private val items: List<VodCategory>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
