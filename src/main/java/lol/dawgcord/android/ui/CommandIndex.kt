/*
 * Fetches the application commands usable in a channel from a guild or channel index plus the
 * user's own index, merges them per application and caches the sorted list per channel id in
 * Compose state; load fills that cache and cached reads it without fetching.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.mutableStateMapOf
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

object CommandIndex {
    private val byChannel = mutableStateMapOf<String, List<AppCommands>>()
    fun cached(channelId: String): List<AppCommands>? = byChannel[channelId]

    suspend fun load(vm: AppViewModel, channel: Channel): List<AppCommands> {
        byChannel[channel.id]?.let { return it }
        val merged = mutableMapOf<String, AppCommands>()
        var loaded = false
        val endpoints = buildList {
            add(if (channel.guildId != null) "/guilds/${channel.guildId}/application-command-index" else "/channels/${channel.id}/application-command-index")
            add("/users/@me/application-command-index")
        }
        for (ep in endpoints) {
            // A failed request or non-object body skips this endpoint; if both are skipped, loaded
            // stays false, nothing is cached and the next call retries.
            val body = runCatching { vm.rest.get(ep) as? JsonObject }.getOrNull() ?: continue
            loaded = true
            val apps = body.arr("applications")?.objects().orEmpty().associateBy { it.str("id") ?: "" }
            val commands = body.arr("application_commands")?.objects().orEmpty()
            for ((appId, cmds) in commands.groupBy { it.str("application_id") ?: "" }) {
                val app = apps[appId]
                val prev = merged[appId]
                // An app found in both indexes keeps its earlier name and icon unless the later
                // body supplies them; commands are concatenated, then deduplicated by id keeping
                // the first.
                merged[appId] = AppCommands(
                    appId = appId,
                    name = app?.str("name") ?: prev?.name ?: t("App"),
                    icon = app?.str("icon") ?: prev?.icon,
                    commands = ((prev?.commands ?: emptyList()) + cmds).distinctBy { it.str("id") },
                )
            }
        }
        val result = merged.values.filter { it.commands.isNotEmpty() }.sortedBy { it.name.lowercase() }
        if (loaded) byChannel[channel.id] = result
        return result
    }
}
