/*
 * Hands the given sticker straight to onSticker and does nothing else.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Sticker

internal fun StickerClick(
    onSticker: (Sticker) -> Unit,
    s: Sticker,
) {
    onSticker(s)
}
