/*
 * Picker rows: keyed section headers, Unicode emoji, and guild emoji flagged as usable or not.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.GuildEmoji

internal sealed interface PickItem {
    data class Header(val title: String, val key: String) : PickItem
    data class Unicode(val char: String, val name: String) : PickItem
    data class Custom(val emoji: GuildEmoji, val usable: Boolean) : PickItem
}
