/*
 * Ignores its argument and returns null for any input.
 */
package lol.dawgcord.android.ui

internal fun StickerGridDefaultKey(it: Any?): Nothing? {
    return null
}
