package com.example.unitvplusnative.ui.karaoke

class KaraokeGenreNoContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Content type for each row is always null, so all rows share one recycling pool.
     */
    override fun invoke(index: Int): Any? {
        // The item is still read (index check) but no content type is given
        items[index]
        // Returns null only after the read, so an index past items throws first.
        return null
    }
}
