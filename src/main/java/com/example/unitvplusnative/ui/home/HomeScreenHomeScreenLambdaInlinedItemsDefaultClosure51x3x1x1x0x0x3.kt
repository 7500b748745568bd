package com.example.unitvplusnative.ui.home

class HomeScreenHomeScreenLambdaInlinedItemsDefaultClosure51x3x1x1x0x0x3(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    /**
     * Resolves the content type for the item at index, passing the item itself to contentType.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
