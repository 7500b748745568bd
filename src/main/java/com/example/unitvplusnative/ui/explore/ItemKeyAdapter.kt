/*
 * Turns a per-item key function into a per-index one via items[index].
 */
package com.example.unitvplusnative.ui.explore

internal class ItemKeyAdapter<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
