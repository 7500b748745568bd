/*
 * Gives a null content type for every index, after reading the item there.
 */
package com.example.unitvplusnative.ui.home

class ChannelListNoContentType(
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The read throws for an index outside items, even though the item itself is discarded.
        items[index]
        return null
    }
}
