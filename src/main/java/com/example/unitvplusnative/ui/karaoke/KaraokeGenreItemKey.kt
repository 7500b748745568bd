/*
 * Maps an index to a key computed from both the index and its item.
 */
package com.example.unitvplusnative.ui.karaoke

class KaraokeGenreItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
