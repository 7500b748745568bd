/*
 * A content-type function that returns null for any item it receives.
 */
package com.example.unitvplusnative.ui.vod

object VodCategoryNoContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
