/*
 * Turns a list index into a key by passing items[index] to key; an index out of range throws.
 */
package com.example.unitvplusnative.ui.karaoke

class RelatedClipItemKey(
  private val key: Function1<Any?, Any>,
  private val items: List<*>,
) : Function1<Int, Any> {
  override fun invoke(it: Int): Any {
      val item = items[it]
      return key(item)
  }
}
