package com.weldebex.ingat.ui

// Maps an item index to the key of the item at that index.
class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    /**
     * Throws IndexOutOfBoundsException when the index is outside items.
     */
    override fun invoke(index: Int): Any = key(items[index])

}
