/*
 * Gives every list index a content type of null, after indexing into the upload list.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.UploadFile

private class IndexedItemContentType(
    private val items: List<UploadFile>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
