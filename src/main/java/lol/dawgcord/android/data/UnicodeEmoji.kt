/*
 * Pairs an emoji character string with its slug as a plain value.
 */
package lol.dawgcord.android.data

data class UnicodeEmoji(val char: String, val slug: String)
