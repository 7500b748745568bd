package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem

class VodDetailRelatedNoContentType(
    private val items: List<VodItem>
) : (Int) -> Any? {
    // Items have no content type; the lookup only checks the index.
    override fun invoke(index: Int): Any? {
        // Indexing still throws for an out-of-range position, even though no content type is
        // returned.
        items[index]
        // Null puts every related card in one shared content type, so their compositions can be
        // reused.
        return null
    }
}
