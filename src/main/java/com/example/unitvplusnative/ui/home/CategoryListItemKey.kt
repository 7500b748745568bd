/*
 * Turns a list index into a key by passing that index's item to key.
 */
package com.example.unitvplusnative.ui.home

class CategoryListItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
