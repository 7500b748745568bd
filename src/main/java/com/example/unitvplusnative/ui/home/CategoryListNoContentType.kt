package com.example.unitvplusnative.ui.home

// Default content type: none.
object CategoryListNoContentType : (Any?) -> Void? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Void? = null
}
