package com.ralmetia.concepts.ui

/** Maps a list index of the signed-in orders list to the key of the item at that index. */
class SignedInItemsKey(
    @field:JvmField val key: (Any?) -> Any,
    @field:JvmField val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or the lookup throws; key never returns null.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
