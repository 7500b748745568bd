package com.example.unitvplusnative.ui.explore

// Default key/content-type provider: every item maps to null.
internal object DefaultItemKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type admits only null, whatever the argument.
     */
    override fun invoke(item: Any?): Nothing? = null
}
