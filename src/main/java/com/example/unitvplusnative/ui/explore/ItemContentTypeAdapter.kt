/*
 * Turns a per-item content-type function into a per-index one by looking up items[index].
 */
package com.example.unitvplusnative.ui.explore

internal class ItemContentTypeAdapter<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
