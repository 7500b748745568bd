/*
 * Maps a list index to a key computed from the item at that index.
 */
package com.example.unitvplusnative.ui.karaoke

class KaraokeClipItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
