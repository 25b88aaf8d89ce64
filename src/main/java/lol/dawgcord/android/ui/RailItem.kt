/*
 * A rail entry is either a single guild or a folder listing guilds.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Guild

sealed interface RailItem {
    data class GuildItem(val guild: Guild) : RailItem
    data class Folder(val id: String, val name: String?, val color: Int?, val guilds: List<Guild>) : RailItem
}
