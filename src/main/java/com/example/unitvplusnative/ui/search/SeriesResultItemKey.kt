package com.example.unitvplusnative.ui.search

/**
 * Same index-to-key mapping as the live grid, applied to the series items.
 */
class SeriesResultItemKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * An index beyond items throws before the key function is called.
     */
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
