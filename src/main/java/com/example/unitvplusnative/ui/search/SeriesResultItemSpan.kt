/*
 * Lets a span function that also needs the item serve as the grid's two-argument span callback for
 * the series results.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Same adapter as LiveResultItemSpan, for the series results.
 */
class SeriesResultItemSpan(
    private val span: Function3<LazyGridItemSpanScope, Int, Any?, GridItemSpan>,
    private val items: List<*>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // The item is fetched by index before span is called, so an index outside items fails
        // here.
        val item = items[index]
        return span(scope, index, item)
    }
}
