/*
 * Gives every index a null content type, after reading items[index] so out-of-range indices still
 * fail.
 */
package com.example.unitvplusnative.ui.search

class LiveResultNoContentType(
    private val items: List<*>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
