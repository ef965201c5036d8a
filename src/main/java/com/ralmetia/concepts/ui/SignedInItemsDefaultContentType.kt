package com.ralmetia.concepts.ui

/** Default content type for the signed-in orders list: every item gets `null`. */
object SignedInItemsDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returning null for every item gives all rows one shared content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
