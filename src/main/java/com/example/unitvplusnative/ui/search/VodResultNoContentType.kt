package com.example.unitvplusnative.ui.search

/**
 * Every valid index yields null, so all cells share one content type.
 */
class VodResultNoContentType(
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * Reads items[index] for its bounds check only, then returns null for every cell.
     */
    override fun invoke(index: Int): Any? {
        // Items carry no content type.
        items[index]
        return null
    }
}
