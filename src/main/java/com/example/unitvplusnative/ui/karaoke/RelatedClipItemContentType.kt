/*
 * Turns a list index into a content type by passing items[index] to contentType.
 */
package com.example.unitvplusnative.ui.karaoke

class RelatedClipItemContentType(
  private val contentType: Function1<Any?, Any?>,
  private val items: List<*>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
      val item = items[index]
      return contentType(item)
  }
}
