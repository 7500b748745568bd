package com.example.unitvplusnative.ui.home

// Default content type: none.
object HomeScreenHomeScreenLambdaInlinedItemsDefaultClosure51x3x1x1x0x0x1 : (Any?) -> Void? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
