package com.ralmetia.concepts.ui

/** Maps a list index of the signed-in orders list to the content type of the item at that index. */
class SignedInItemsContentType(
    @field:JvmField val contentType: (Any?) -> Any,
    @field:JvmField val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or the lookup throws; contentType never returns null.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
