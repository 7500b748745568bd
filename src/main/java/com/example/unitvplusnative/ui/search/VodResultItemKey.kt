/*
 * Maps a grid index to a key computed from that index and its item.
 */
package com.example.unitvplusnative.ui.search

class VodResultItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
