/*
 * Turns an index into a key, passing both the index and its item to key.
 */
package com.example.unitvplusnative.ui.home

class ChannelListItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
