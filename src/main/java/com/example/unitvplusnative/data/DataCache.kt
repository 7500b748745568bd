/*
 * Holds process-wide, in-memory caches of live channel categories and of VOD categories and items
 * until clear() empties them. Three maps use string keys, and the live list is a plain list.
 */
package com.example.unitvplusnative.data

import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.models.VodCategory
import com.example.unitvplusnative.models.VodItem
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap

object DataCache {
    val liveCategories: MutableList<ChannelCategory> = ArrayList<ChannelCategory>()
    
    // Thread-safe maps for VOD categories and streams.
    val vodCategories: MutableMap<String, List<VodCategory>> = ConcurrentHashMap<String, List<VodCategory>>()
    val vodStreams: MutableMap<String, List<VodItem>> = ConcurrentHashMap<String, List<VodItem>>()
    val vodStreamsByCategory: MutableMap<String, List<VodItem>> = ConcurrentHashMap<String, List<VodItem>>()
    
    /**
     * Empties the live list and all three VOD maps together, so later reads find nothing until
     * they are filled again.
     */
    fun clear() {
        liveCategories.clear()
        vodCategories.clear()
        vodStreams.clear()
        vodStreamsByCategory.clear()
    }
}
