/*
 * Pairs a category name with its ordered list of emoji.
 */
package lol.dawgcord.android.data

data class EmojiCategory(val name: String, val emojis: List<UnicodeEmoji>)
