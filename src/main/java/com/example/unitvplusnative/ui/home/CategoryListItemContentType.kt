/*
 * Returns the content type of the item at an index by passing it to contentType.
 */
package com.example.unitvplusnative.ui.home

class CategoryListItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
