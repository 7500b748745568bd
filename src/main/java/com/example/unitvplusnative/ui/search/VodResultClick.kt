/*
 * Click adapter for one movie; the VodItem passed to invoke is ignored and the bound movie is
 * reported instead.
 */
package com.example.unitvplusnative.ui.search

import com.example.unitvplusnative.models.VodItem

internal class VodResultClick(
    private val onVodItemClick: (VodItem) -> Unit,
    private val movie: VodItem,
) : Function1<VodItem, Unit> {
    override fun invoke(it: VodItem) {
        onVodItemClick(movie)
    }
}
