package com.example.unitvplusnative.ui.karaoke

// Default content type: none
object RelatedClipNoContentType : Function1<Any?, Nothing?> {
  /**
   * Every item gets the same null content type, so all items can reuse each other's slots.
   */
  override fun invoke(item: Any?): Nothing? = null
}
