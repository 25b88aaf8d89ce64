/*
 * Returns the content type that contentType gives for the sticker at index.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Sticker

internal fun StickerGridContentType(contentType: (Sticker) -> Any?, items: List<Sticker>, index: Int): Any? {
    return contentType.invoke(items[index])
}
