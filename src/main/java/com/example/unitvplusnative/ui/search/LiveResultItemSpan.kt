/*
 * Adapts a span function taking scope, index and item into the two-argument grid span form by
 * looking up the item in items before delegating.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class LiveResultItemSpan(
    private val span: Function3<LazyGridItemSpanScope, Int, Any?, GridItemSpan>,
    private val items: List<*>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // Reading the item first means an index outside items fails here, before span runs.
        val item = items[index]
        return span(scope, index, item)
    }
}
