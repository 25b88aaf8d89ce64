/*
 * Returns the grid key that the caller's key function gives for the sticker at index.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Sticker

internal fun StickerGridKeyLookup(key: (Sticker) -> Any, items: List<Sticker>, index: Int): Any {
    return key.invoke(items[index])
}
