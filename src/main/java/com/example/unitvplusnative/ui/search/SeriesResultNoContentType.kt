package com.example.unitvplusnative.ui.search

/**
 * A null content type lets every series cell share one reuse pool.
 */
class SeriesResultNoContentType(
    private val items: List<*>,
) : Function1<Int, Any?> {
    /**
     * Same as LiveResultNoContentType: bounds check by reading, then null.
     */
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
