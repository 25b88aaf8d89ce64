/*
 * The four picker tabs: emoji, GIFs, stickers and sounds.
 */
package lol.dawgcord.android.ui

internal enum class PickerTab { EMOJI, GIFS, STICKERS, SOUNDS }
