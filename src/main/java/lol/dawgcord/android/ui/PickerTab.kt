package lol.dawgcord.android.ui

/**
 * Picker tabs; reordering entries changes their ordinals.
 */
private enum class PickerTab { EMOJI, GIFS, STICKERS, SOUNDS }
