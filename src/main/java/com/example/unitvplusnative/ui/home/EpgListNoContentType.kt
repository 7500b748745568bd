/*
 * Gives each EPG item a null content type, reading items first so a bad index throws.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.EpgProgram

class EpgListNoContentType(
    private val items: List<EpgProgram>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
