/*
 * Content-type function that ignores its item and always returns null.
 */
package com.example.unitvplusnative.ui.karaoke

object KaraokeClipNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
