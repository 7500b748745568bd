package com.example.unitvplusnative.ui.radio

/**
 * Maps a grid index to the content type of the item at that index.
 */
class RadioScreenRadioScreenLambdaInlinedItemsDefaultClosure5x0x1x1x0x1x0x4(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws rather than returning a default
     * content type.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
