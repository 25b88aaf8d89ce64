/*
 * Wraps each action in act with a localized success message, or null for role changes, and runs
 * the REST call before touching the cache, so a call that throws leaves the cached members
 * unchanged. Cache updates write a fresh map into guildMembers rather than mutating the existing
 * one.
 */
package lol.dawgcord.android.ui

import java.time.Instant
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.i18n.t

// Guild member moderation actions: role changes, kick, ban, unban, timeout and nickname.
// Each one calls the REST API and then updates the locally cached member list.

fun AppViewModel.giveRole(guildId: String, userId: String, roleId: String, give: Boolean) = act(null) {
    if (give) rest.addMemberRole(guildId, userId, roleId) else rest.removeMemberRole(guildId, userId, roleId)
    // Only a member already cached is updated; distinct keeps a role that was already held from
    // being listed twice.
    member(guildId, userId)?.let { m -> guildMembers[guildId] = HashMap(guildMembers[guildId] ?: emptyMap()).apply { put(userId, m.copy(roles = if (give) (m.roles + roleId).distinct() else m.roles - roleId)) } }
    // Cached role member counts for this guild are dropped, since they may no longer match.
    roleMemberCounts.remove(guildId)
}

/**
 * The name is resolved when act's message is built, before the member is removed below.
 */
fun AppViewModel.kick(guildId: String, userId: String, reason: String?) = act(t("Kicked %s", nameIn(guildId, userId))) {
    rest.kick(guildId, userId, reason); guildMembers[guildId]?.let { guildMembers[guildId] = it - userId }
}

fun AppViewModel.ban(guildId: String, userId: String, deleteSeconds: Int, reason: String?) = act(t("Banned %s", nameIn(guildId, userId))) {
    rest.ban(guildId, userId, deleteSeconds, reason); guildMembers[guildId]?.let { guildMembers[guildId] = it - userId }
}

fun AppViewModel.unban(guildId: String, userId: String, after: () -> Unit) = act(t("Ban revoked"), after = after) { rest.unban(guildId, userId) }

// A null minutes value clears the timeout.
fun AppViewModel.timeout(guildId: String, userId: String, minutes: Int?, reason: String?) = act(
    if (minutes == null) t("Timeout removed") else t("Timed out %s", nameIn(guildId, userId)),
) {
    // For minutes = 10 this is the current instant plus 600 seconds, as an ISO-8601 string.
    val until = minutes?.let { Instant.now().plusSeconds(it * 60L).toString() }
    // An explicit JSON null is sent to clear the timeout.
    val body = buildJsonObject { if (until == null) put("communication_disabled_until", JsonNull) else put("communication_disabled_until", until) }
    rest.editMember(guildId, userId, body, reason)
    // The cached end time comes from a second clock read, in epoch milliseconds, so it can differ
    // slightly from the value sent.
    member(guildId, userId)?.let { m -> guildMembers[guildId] = HashMap(guildMembers[guildId] ?: emptyMap()).apply { put(userId, m.copy(timeoutUntil = minutes?.let { System.currentTimeMillis() + it * 60_000L })) } }
}

fun AppViewModel.setNickname(guildId: String, userId: String, nick: String) = act(t("Nickname changed")) {
    // Your own nickname goes through the member profile endpoint instead of editMember.
    if (userId == me?.id) rest.updateMyMemberProfile(guildId, buildJsonObject { put("nick", nick) })
    else rest.editMember(guildId, userId, buildJsonObject { put("nick", nick) }, null)
    // A blank nickname is cached as null.
    member(guildId, userId)?.let { m -> guildMembers[guildId] = HashMap(guildMembers[guildId] ?: emptyMap()).apply { put(userId, m.copy(nick = nick.ifBlank { null })) } }
}
