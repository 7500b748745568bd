package com.example.unitvplusnative.ui.karaoke

/**
 * Content type for every grid item is null, whatever the item.
 */
object KaraokeScreenKaraokeScreenLambdaInlinedItemsDefaultClosure4x1x0x2x0x1 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
