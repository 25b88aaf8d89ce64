/*
 * Extension functions on AppViewModel that send channel and role changes through rest and, for
 * moves and overwrites, patch the cached guild through updateGuild so the UI updates without
 * refetching. Most work runs inside act with an optional message. moveChannels and setOverwrite
 * patch the cache only after their rest call returns, so a throwing call skips the patch.
 */
package lol.dawgcord.android.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Overwrite
import lol.dawgcord.android.i18n.t

// Channel deletion and reordering, permission overwrites, and role member counts.
// Declared elsewhere:
// fun AppViewModel.act(ok: String?, after: () -> Unit = {}, block: suspend () -> Unit)
fun AppViewModel.deleteChannel(channelId: String, after: () -> Unit = {}) =
    act(t("Channel deleted"), after) { rest.deleteChannel(channelId) }

/**
 * Each triple is channel id, new position, new parent id; cached channels absent from order stay
 * unchanged.
 */
fun AppViewModel.moveChannels(guildId: String, order: List<Triple<String, Int, String?>>) =
    act(null) {
        rest.reorderChannels(guildId, order)
        updateGuild(guildId) { g ->
            g.copy(channels = g.channels.map { c ->
                order.find { it.first == c.id }
                    ?.let { c.copy(position = it.second, parentId = it.third) } ?: c
            })
        }
    }

fun AppViewModel.setOverwrite(channelId: String, targetId: String, type: Int, allow: Long, deny: Long) =
    act(null) {
        // Allow and deny both zero means removal rather than storing an empty overwrite, which
        // removeOverwrite relies on.
        if (allow == 0L && deny == 0L) rest.deleteOverwrite(channelId, targetId)
        else rest.setOverwrite(channelId, targetId, type, allow, deny)
        // If the channel isn't cached or has no guild, the server change stands but nothing is
        // patched locally.
        val ch = channelById(channelId) ?: return@act
        val gid = ch.guildId ?: return@act
        // Filtering out targetId before appending replaces any existing entry, which then ends up
        // last in the list.
        val ow = ch.overwrites.filter { it.id != targetId } +
            (if (allow == 0L && deny == 0L) emptyList() else listOf(Overwrite(targetId, type, allow, deny)))
        updateGuild(gid) { g -> g.copy(channels = g.channels.map {
            if (it.id == channelId) it.copy(overwrites = ow) else it }) }
    }

fun AppViewModel.removeOverwrite(channelId: String, targetId: String) =
    setOverwrite(channelId, targetId, 0, 0L, 0L)

/** Replaces [channelId]'s permission overwrites with those of its parent category. */
fun AppViewModel.syncChannelPermissions(channelId: String) =
    act(t("Permissions synced")) {
        val ch = channelById(channelId) ?: return@act
        val cat = channelById(ch.parentId) ?: return@act
        rest.updateChannel(channelId, buildJsonObject {
            putJsonArray("permission_overwrites") {
                // Allow and deny go out as decimal strings, e.g. 1024L becomes "1024".
                for (o in cat.overwrites) addJsonObject {
                    put("id", o.id); put("type", o.type)
                    put("allow", o.allow.toString()); put("deny", o.deny.toString())
                }
            }
        })
    }

/** True if [ch]'s own overwrites match its category's exactly. */
fun AppViewModel.isSyncedWithCategory(ch: Channel): Boolean {
    val cat = channelById(ch.parentId) ?: return false
    // Set comparison ignores ordering and duplicate entries.
    return cat.overwrites.toSet() == ch.overwrites.toSet()
}

/**
 * Bypasses act, so no message is shown; counts are cached per guild id.
 */
fun AppViewModel.loadRoleCounts(guildId: String) =
    viewModelScope.launch { roleMemberCounts[guildId] = rest.roleMemberCounts(guildId) }
