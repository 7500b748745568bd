/*
 * Adapts a span function that takes an index and its item into the grid's (scope, index) span
 * type, looking up the item by index.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class VodResultItemSpan(private val span: LazyGridItemSpanScope.(Int, Any) -> GridItemSpan, private val items: List<Any>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {

    override fun invoke(
        spanScope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        return span.invoke(spanScope, index, items[index])
    }
}
