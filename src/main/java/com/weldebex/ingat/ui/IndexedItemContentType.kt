package com.weldebex.ingat.ui

// Maps a lazy list index to the content type of the item at that position.
internal class IndexedItemContentType(
    private val contentType: (Any?) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    /**
     * Index must be within items, or the list access throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
