/*
 * Builds a list key for an index by passing it and its upload file to key.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.UploadFile

private class IndexedItemKey(
    private val key: (Int, UploadFile) -> Any,
    private val items: List<UploadFile>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
