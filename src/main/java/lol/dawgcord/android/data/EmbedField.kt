/*
 * Holds one name and value row of an embed; inline is false unless it is set.
 */
package lol.dawgcord.android.data

data class EmbedField(val name: String, val value: String, val inline: Boolean = false)
