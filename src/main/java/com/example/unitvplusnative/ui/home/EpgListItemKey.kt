/*
 * Turns a list index into a lazy-list key by passing the index and its program to key.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.EpgProgram

class EpgListItemKey(
    private val key: Function2<Int, EpgProgram, Any>,
    private val items: List<EpgProgram>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
