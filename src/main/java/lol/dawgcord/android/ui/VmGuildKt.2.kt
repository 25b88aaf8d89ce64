package lol.dawgcord.android.ui

import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.i18n.t

fun AppViewModel.serverMute(guildId: String, userId: String, mute: Boolean) {
    act(null) { rest.editMember(guildId, userId, buildJsonObject { put("mute", mute) }, null) }
}

fun AppViewModel.serverDeafen(guildId: String, userId: String, deaf: Boolean) {
    act(null) { rest.editMember(guildId, userId, buildJsonObject { put("deaf", deaf) }, null) }
}

/** Disconnect a member from their voice channel (null channel_id). */
fun AppViewModel.disconnectVoice(guildId: String, userId: String) {
    act(null) { rest.editMember(guildId, userId, buildJsonObject { put("channel_id", JsonNull) }, null) }
}

/** Move a member to another voice channel. */
fun AppViewModel.moveVoice(guildId: String, userId: String, channelId: String) {
    act(null) { rest.editMember(guildId, userId, buildJsonObject { put("channel_id", channelId) }, null) }
}

/**
 * Member search. Local roster matches (nick / username / global name
 * substring) are merged with the search endpoint's results when the query
 * is non-blank and fewer than 25 local members match.
 */
suspend fun AppViewModel.searchGuildMembers(guildId: String, query: String): List<Member> {
    val local = (guildMembers[guildId] ?: emptyMap()).values.mapNotNull { m ->
        val u = m.user ?: userById(m.userId)
        if (query.isBlank()) m
        else {
            val names = listOfNotNull(m.nick, u?.username, u?.globalName)
            // A member with no known name cannot match a non-blank query, so it is dropped.
            if (names.isEmpty()) null
            else if (names.any { it.contains(query, ignoreCase = true) }) m else null
        }
    }
    // Remote search runs only for a non-blank query with fewer than 25 local matches; otherwise
    // local results are capped at 100.
    if (query.isBlank() || local.size >= 25) return local.take(100)

    // A failed search is treated as no remote results; a cancelled one is passed on.
    val remote = runCatching { rest.searchMembers(guildId, query) }
        .onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
    if (remote.isNotEmpty()) {
        // A new map replaces the cached one; remote entries overwrite those with the same userId.
        guildMembers[guildId] = HashMap(guildMembers[guildId].orEmpty()).apply {
            for (m in remote) {
                put(m.userId, m)
                m.user?.let { rememberUser(it) }
            }
        }
    }
    // Local entries come first, so when both lists hold the same userId the local copy is kept.
    return (local + remote).distinctBy { it.userId }
}

fun AppViewModel.setGuildTag(
    guildId: String, tag: String?, badge: Int?, primary: String?, secondary: String?,
    done: () -> Unit,
) {
    act(t("Changes saved"), after = done) {
        rest.updateGuildProfile(guildId, buildJsonObject {
            // A null tag is sent as JSON null, while a null badge is left out and null colours
            // become empty strings.
            if (tag == null) put("tag", JsonNull) else put("tag", tag)
            badge?.let { put("badge", it) }
            put("badge_color_primary", primary ?: "")
            put("badge_color_secondary", secondary ?: "")
        })
    }
}
