/*
 * Turns a key function of index and item into one of index alone by reading items[index].
 */
package com.example.unitvplusnative.ui.search

class LiveResultItemKey(
    private val key: Function2<Int, Any?, Any>,
    private val items: List<*>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
