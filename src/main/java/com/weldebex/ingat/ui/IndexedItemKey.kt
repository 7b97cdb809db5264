package com.weldebex.ingat.ui

// Maps a lazy list index to the key of the item at that position.
internal class IndexedItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must be within items, or the list access throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
