package com.example.unitvplusnative.ui.radio

/**
 * Maps a grid index to the content type of the item at that index.
 */
class RadioStationItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws rather than returning a default
     * content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
