/*
 * Turns gateway events into AppViewModel state. onGatewayEvent handles connection changes and
 * fatal errors, and passes each dispatch first to the voice engine and then to onDispatch, which
 * switches on the event type. READY rebuilds the whole state from scratch, while the other events
 * patch it through shared helpers such as editMessage, updateGuild, putMember and putPresence,
 * which write to the view model's maps and lists. Changes to guilds made through updateGuild or
 * addGuild rebuild the server rail, and each putMember or putMembers call bumps a per-guild
 * revision counter. Interaction answers reach suspended callers through the answers map:
 * fetchAnswer fills it and the dispatch carrying the matching nonce completes it.
 */
package lol.dawgcord.android.ui

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.Sfx
import lol.dawgcord.android.data.AccountStore
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.GuildEmoji
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.OfflineCache
import lol.dawgcord.android.data.Presence
import lol.dawgcord.android.data.Relationship
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.VoiceState
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.i18n.t

// Gateway events → view model state. READY keys read: v, user, guilds[{…, channels, roles, members,
// emojis, voice_states}], private_channels[{…, recipients}], relationships, presences,
// user_settings, read_state{entries[{id, last_message_id, mention_count}]}, session_id,
// resume_gateway_url (the last two by Gateway itself).

internal fun AppViewModel.onGatewayEvent(e: Gateway.Event) {
    // Only these three event kinds are handled here; every server payload arrives as a Dispatch.
    when (e) {
        is Gateway.Event.StateChanged -> connection = e.state
        is Gateway.Event.Fatal -> {
            // Any fatal reason is shown as a toast, but only code 4004 also removes the stored
            // account; runCatching lets resetSession(true) still run if the account store throws.
            toast = e.reason
            // A rejected token can't come back: sign this account out of the device.
            if (e.code == 4004) { me?.id?.let { runCatching { store.accounts.forget(it) } }; resetSession(true) }
        }
        is Gateway.Event.Dispatch -> {
            // Calls, voice servers, streams and voice effects belong to the voice engine too.
            DawgcordApp.instance.voice.onDispatch(e.type, e.data)
            // The voice engine sees each dispatch before the view model state changes.
            onDispatch(e.type, e.data)
        }
    }
}

/**
 * A bare return inside a branch leaves the whole function, so an event missing a required id
 * changes nothing.
 */
internal fun AppViewModel.onDispatch(type: String, d: JsonObject) {
    // Read once for all branches; it is null for DM and account-wide events.
    val gid = d.str("guild_id")
    when (type) {
        "READY" -> onReady(d, cached = false)
        "MESSAGE_CREATE" -> Message.parse(d)?.let { onMessage(it) }
        "MESSAGE_UPDATE" -> d.str("id")?.let { id ->
            editMessage(d.str("channel_id") ?: return@let, id) { it.merge(d) }
        }
        "MESSAGE_DELETE" -> removeMessages(d.str("channel_id"), setOfNotNull(d.str("id")))
        "MESSAGE_DELETE_BULK" -> removeMessages(d.str("channel_id"), d.arr("ids")?.strings().orEmpty().toSet())
        "MESSAGE_REACTION_ADD", "MESSAGE_REACTION_REMOVE" -> {
            // Without an emoji object the reaction event is dropped.
            val emoji = d.obj("emoji") ?: return
            val mine = d.str("user_id") == me?.id
            editMessage(d.str("channel_id") ?: return, d.str("message_id") ?: return) {
                // Custom emojis pass their id, and unicode ones pass a null id; the add flag comes
                // from the event name, mine marks the signed-in user's own reaction, and a missing
                // animated flag counts as false.
                it.withReaction(emoji.str("id"), emoji.str("name") ?: "?", type.endsWith("ADD"), mine, emoji.bool("animated") ?: false)
            }
        }
        "MESSAGE_REACTION_REMOVE_ALL" ->
            editMessage(d.str("channel_id") ?: return, d.str("message_id") ?: return) { it.copy(reactions = emptyList()) }
        "MESSAGE_POLL_VOTE_ADD", "MESSAGE_POLL_VOTE_REMOVE" -> {
            // A vote without answer_id is ignored.
            val answer = d.int("answer_id") ?: return
            val mine = d.str("user_id") == me?.id
            editMessage(d.str("channel_id") ?: return, d.str("message_id") ?: return) {
                // A message that has no poll keeps a null poll.
                it.copy(poll = it.poll?.withVote(answer, type.endsWith("ADD"), mine))
            }
        }
        "MESSAGE_ACK" -> d.str("channel_id")?.let { ch ->
            d.str("message_id")?.let { readStates[ch] = it }
            // A missing mention_count resets the channel's count to 0 instead of keeping the old
            // value.
            mentionCounts[ch] = d.int("mention_count") ?: 0
        }
        "TYPING_START" -> {
            // Typing maps each channel to user ids and their expiry times in epoch milliseconds.
            val ch = d.str("channel_id") ?: return
            val uid = d.str("user_id") ?: return
            // The signed-in user's own typing is never shown.
            if (uid == me?.id) return
            d.obj("member")?.let { m -> if (gid != null) putMember(gid, Member.parse(m, uid)) }
            val now = System.currentTimeMillis()
            // Expired entries are pruned only when another typing event arrives for the same
            // channel. Example: at now = 1000 the user expires at 11000, and any entry at or below
            // 1000 is dropped.
            typing[ch] = (typing[ch].orEmpty().filterValues { it > now }) + (uid to now + 10_000)
        }
        "CHANNEL_CREATE", "CHANNEL_UPDATE", "THREAD_CREATE", "THREAD_UPDATE" -> {
            // The users map lets recipients that are only referenced by id resolve to known users.
            val c = Channel.parse(d, gid, users) ?: return
            c.recipients.forEach { rememberUser(it) }
            // The old copy is dropped by id and the new one appended; DMs are then resorted, while
            // guild channels keep their list order.
            if (c.guildId == null) setDms(sortedDms(dms.filter { it.id != c.id } + c))
            else updateGuild(c.guildId) { g -> g.copy(channels = g.channels.filter { it.id != c.id } + c) }
        }
        "CHANNEL_DELETE", "THREAD_DELETE" -> {
            val id = d.str("id") ?: return
            // Removing a DM needs no resort, because the remaining order is unchanged.
            if (gid == null) dms = dms.filter { it.id != id }
            else updateGuild(gid) { g -> g.copy(channels = g.channels.filter { it.id != id }) }
            // Cached history of the deleted channel is dropped, and the channel is closed if it
            // was open.
            messages.remove(id)
            if (openChannelId == id) closeChannel(this)
        }
        "CHANNEL_RECIPIENT_ADD", "CHANNEL_RECIPIENT_REMOVE" -> {
            val ch = d.str("channel_id") ?: return
            // An unreadable user drops the event.
            val u = userOf(d.obj("user")) ?: return
            // Filtering before re-adding keeps a recipient from being listed twice on ADD, and
            // REMOVE only filters.
            dms = dms.map { c ->
                if (c.id != ch) c
                else c.copy(recipients = c.recipients.filter { it.id != u.id } + listOfNotNull(u.takeIf { type.endsWith("ADD") }))
            }
        }
        "CHANNEL_PINS_UPDATE" -> d.str("channel_id")?.let { pins.remove(it) }
        "GUILD_CREATE" -> addGuild(d)
        "GUILD_UPDATE" -> {
            val id = d.str("id") ?: return
            // If the payload can't be parsed as a guild, the update is skipped.
            val parsed = Guild.parse(d) ?: return
            // Updates carry the guild's own fields; channels, roles and emojis arrive when present.
            updateGuild(id) { old ->
                parsed.copy(
                    channels = if ("channels" in d) parsed.channels else old.channels,
                    roles = if ("roles" in d) parsed.roles else old.roles,
                    emojis = if ("emojis" in d) parsed.emojis else old.emojis,
                    stickers = if ("stickers" in d) parsed.stickers else old.stickers,
                    joinedAt = parsed.joinedAt ?: old.joinedAt,
                    memberCount = parsed.memberCount ?: old.memberCount,
                )
            }
        }
        "GUILD_DELETE" -> {
            val id = d.str("id") ?: return
            // A guild that became unavailable stays in the list; only a delete without that flag
            // removes it.
            if (d.bool("unavailable") == true) return
            guilds = guilds.filter { it.id != id }
            guildMembers.remove(id)
            // Leaving the selected guild clears the selection before the rail is rebuilt.
            if (selectedGuildId == id) selectGuild(null)
            rebuildRail()
        }
        "GUILD_MEMBER_ADD", "GUILD_MEMBER_UPDATE" -> {
            val g = gid ?: return
            val m = Member.parse(d) ?: return
            putMember(g, m)
            // A null memberCount stays null instead of becoming 1.
            if (type == "GUILD_MEMBER_ADD") updateGuild(g) { it.copy(memberCount = it.memberCount?.plus(1)) }
        }
        "GUILD_MEMBER_REMOVE" -> {
            val g = gid ?: return
            // The user id may come nested under user or flat as user_id.
            val uid = d.obj("user")?.str("id") ?: d.str("user_id") ?: return
            // Members are only removed where that guild's member map has been loaded.
            guildMembers[g]?.let { guildMembers[g] = it - uid; bumpMembers(g) }
            // When the signed-in user is removed, a GUILD_DELETE without the unavailable flag is
            // sent through this function, so the guild is dropped.
            if (uid == me?.id) onDispatch("GUILD_DELETE", JsonObject(mapOf("id" to JsonPrimitive(g))))
            else updateGuild(g) { it.copy(memberCount = it.memberCount?.minus(1)) }
        }
        "GUILD_MEMBERS_CHUNK" -> {
            val g = gid ?: return
            // Chunk members are merged into the existing map, not swapped in for it.
            d.arr("members")?.objects()?.mapNotNull { Member.parse(it) }?.let { putMembers(g, it) }
            d.arr("presences")?.objects()?.forEach { putPresence(it) }
        }
        "GUILD_ROLE_CREATE", "GUILD_ROLE_UPDATE" -> {
            val r = d.obj("role")?.let { Role.parse(it) } ?: return
            // Roles are replaced by id and kept in ascending position order.
            updateGuild(gid ?: return) { g -> g.copy(roles = (g.roles.filter { it.id != r.id } + r).sortedBy { it.position }) }
        }
        "GUILD_ROLE_DELETE" -> {
            val rid = d.str("role_id") ?: return
            updateGuild(gid ?: return) { g -> g.copy(roles = g.roles.filter { it.id != rid }) }
        }
        "GUILD_EMOJIS_UPDATE" -> {
            val g = gid ?: return
            // The guild's emoji list is replaced wholesale, and a missing array empties it.
            val list = d.arr("emojis")?.objects()?.mapNotNull { GuildEmoji.parse(it, g) }.orEmpty()
            updateGuild(g) { it.copy(emojis = list) }
        }
        "GUILD_STICKERS_UPDATE" -> gid?.let { guildStickers.remove(it) }
        "GUILD_SOUNDBOARD_SOUND_CREATE", "GUILD_SOUNDBOARD_SOUND_UPDATE", "GUILD_SOUNDBOARD_SOUND_DELETE" ->
            gid?.let { guildSounds.remove(it) }
        "RELATIONSHIP_ADD", "RELATIONSHIP_UPDATE" -> {
            // An unparsable relationship is ignored.
            val r = Relationship.parse(d) ?: return
            r.user?.let { rememberUser(it) }
            // Updates may carry only the changed fields.
            val old = relationships[r.userId]
            relationships[r.userId] = if (type.endsWith("UPDATE") && old != null)
                // An UPDATE without a nickname key keeps the old nickname, and one without a type
                // keeps the old type; ADD, or an update for an unknown user, stores the parsed
                // value as is.
                old.copy(type = d.int("type") ?: old.type, nickname = if ("nickname" in d) r.nickname else old.nickname)
            else r
        }
        "RELATIONSHIP_REMOVE" -> (d.str("id") ?: d.str("user_id"))?.let { relationships.remove(it) }
        "PRESENCE_UPDATE" -> putPresence(d)
        "USER_UPDATE" -> {
            // Only updates about the signed-in user are applied; anything else returns early.
            val cur = me ?: return
            if (d.str("id") != cur.id) return
            me = cur.mergedWith(d).also { rememberUser(it) }
            // Keys in the update override the stored raw user JSON, and keys it lacks are kept.
            meRaw = JsonObject((meRaw ?: JsonObject(emptyMap())) + d)
        }
        "USER_SETTINGS_UPDATE" -> {
            // The patch may be wrapped under settings or sent flat; either way it is merged over
            // the current settings before applySettings runs.
            val patch = d.obj("settings") ?: d
            applySettings(JsonObject((settings ?: JsonObject(emptyMap())) + patch))
        }
        "USER_NOTE_UPDATE" -> d.str("id")?.let { notes[it] = d.str("note").orEmpty() }
        "USER_GUILD_SETTINGS_UPDATE" -> notifySettings[gid ?: "@me"] = NotifySettings.parse(d)
        "VOICE_STATE_UPDATE" -> putVoiceState(d, gid)
        "APPLICATION_COMMAND_AUTOCOMPLETE_RESPONSE", "INTERACTION_SUCCESS", "INTERACTION_FAILURE" ->
            d.str("nonce")?.let { answers.remove(it)?.complete(d) }
    }
}

/** Fill every state field from a READY payload ([cached]: the offline copy shown before it). */
internal fun AppViewModel.onReady(d: JsonObject, cached: Boolean) {
    // Without a parsable user the whole READY is ignored and the earlier state remains.
    val userJson = d.obj("user")
    val user = User.parse(userJson) ?: return
    me = user; meRaw = userJson; rememberUser(user)
    val gl = d.arr("guilds")?.objects().orEmpty()
    guilds = gl.mapNotNull { Guild.parse(it) }
    // Members and voice states are cleared before refilling, so guilds left while offline keep no
    // stale entries.
    guildMembers.clear(); voiceStates.clear()
    for (g in gl) {
        // Guild entries without an id add no members, voice states or presences.
        val id = g.str("id") ?: continue
        putMembers(id, g.arr("members")?.objects()?.mapNotNull { Member.parse(it) }.orEmpty())
        g.arr("voice_states")?.objects()?.forEach { putVoiceState(it, id) }
        g.arr("presences")?.objects()?.forEach { putPresence(it) }
    }
    // Relationships are rebuilt from scratch, keyed by user id.
    relationships.clear()
    d.arr("relationships")?.objects()?.mapNotNull { Relationship.parse(it) }?.forEach { r ->
        relationships[r.userId] = r; r.user?.let { rememberUser(it) }
    }
    // Private channels have no guild id, and they are sorted with pinned DMs first.
    val dmList = d.arr("private_channels")?.objects()?.mapNotNull { Channel.parse(it, null, users) }.orEmpty()
    dmList.forEach { c -> c.recipients.forEach { rememberUser(it) } }
    setDms(sortedDms(dmList))
    // Top-level presences are applied after the per-guild ones, so they win for the same user.
    presences.clear()
    d.arr("presences")?.objects()?.forEach { putPresence(it) }
    // Read state is accepted either as an object with entries or as a flat array, and an entry's
    // channel id may be under id or channel_id.
    readStates.clear(); mentionCounts.clear()
    (d.obj("read_state")?.arr("entries") ?: d.arr("read_state"))?.objects()?.forEach { e ->
        val ch = e.str("id") ?: e.str("channel_id") ?: return@forEach
        e.str("last_message_id")?.let { readStates[ch] = it }
        mentionCounts[ch] = e.int("mention_count") ?: 0
    }
    (d.obj("user_guild_settings")?.arr("entries") ?: d.arr("user_guild_settings"))?.objects()?.forEach {
        // Entries without guild_id are stored under "@me".
        notifySettings[it.str("guild_id") ?: "@me"] = NotifySettings.parse(it)
    }
    // When READY carries no settings, the current ones are reapplied so the rail and other derived
    // state still rebuild.
    applySettings(d.obj("user_settings") ?: settings ?: JsonObject(emptyMap()))
    // A cached READY stops here: it is not saved again, it stores no account, and it doesn't touch
    // history or E2EE.
    if (cached) return
    // Only a live READY refreshes the offline copy.
    OfflineCache.saveReady(user.id, d)
    // The account entry is saved only when a session token is present, and a store failure is
    // swallowed.
    session?.let { token ->
        runCatching { store.accounts.save(AccountStore.Account(user.id, token, user.username, user.globalName, user.avatar)) }
    }
    // History loaded before this (re)connect may have gaps: keep only the open channel, reloaded.
    messages.keys.filter { it != openChannelId }.forEach { messages.remove(it); hasMore.remove(it) }
    // The open channel's history was kept by the loop above and is reloaded here.
    openChannelId?.let { loadLatest(it) }
    startE2ee(pendingPassword)
    // The pending password is used once and then cleared.
    pendingPassword = null
}

/**
 * A guild that is already known is replaced and moved to the end; its members are merged, not
 * reset.
 */
private fun AppViewModel.addGuild(d: JsonObject) {
    val g = Guild.parse(d) ?: return
    guilds = guilds.filter { it.id != g.id } + g
    d.arr("members")?.objects()?.mapNotNull { Member.parse(it) }?.let { putMembers(g.id, it) }
    d.arr("voice_states")?.objects()?.forEach { putVoiceState(it, g.id) }
    d.arr("presences")?.objects()?.forEach { putPresence(it) }
    rebuildRail()
}

/** A message from the gateway: into its channel's history, the channel's last id, unread counts. */
private fun AppViewModel.onMessage(m: Message) {
    // The author and the message are recorded before any early return below.
    rememberUser(m.author)
    knownMessages[m.id] = m
    val ch = m.channelId
    messages[ch]?.let { list ->
        // Our own send comes back with the nonce of the pending copy, which it replaces.
        val i = list.indexOfFirst { it.id == m.id || (m.nonce != null && it.nonce == m.nonce && it.author.id == m.author.id) }
        // A match is replaced in place, which keeps its position in the list.
        if (i >= 0) messages[ch] = list.toMutableList().also { it[i] = m }
        else if (hasNewer[ch] != true) messages[ch] = list + m
    }
    // While the channel's first page loads, a live message starts its list, and the page keeps it.
    if (messages[ch] == null && ch in loading) messages[ch] = listOf(m)
    // A message from an author ends that author's typing indicator in the channel.
    typing[ch]?.let { typing[ch] = it - m.author.id }
    bumpLastMessage(ch, m.id)
    scheduleDecrypt(listOf(m))
    val mine = m.author.id == me?.id
    // Sending a message marks the channel read up to it, and nothing is counted or notified.
    if (mine) { readStates[ch] = m.id; mentionCounts[ch] = 0; return }
    val channel = channelById(ch)
    // Every message in a DM counts as a mention, not just explicit ones.
    val mentioned = m.mentions(me?.id, channel?.guildId?.let { myRoles(it) }.orEmpty()) || channel?.isDm == true
    // An author whose relationship has type 2 is neither counted nor notified, and falls through
    // to the plain mark-read branch.
    if (mentioned && !relationships[m.author.id].let { it?.type == 2 }) {
        // When the user is viewing the channel in the foreground, the message is marked read
        // instead of being counted.
        if (openChannelId == ch && DawgcordApp.instance.foreground) { markRead(this, ch, m.id); return }
        mentionCounts[ch] = (mentionCounts[ch] ?: 0) + 1
        // Silent, muted or do-not-disturb cases are still counted, but they play no sound and show
        // no notification.
        if (m.silent || isChannelMuted(channel) || channel?.guildId?.let { isMuted(it) } == true || myStatus == "dnd") return
        if (messageSounds) runCatching { Sfx.message(getApplication()) }
        if (inAppNotifications) DawgcordApp.instance.push.show(buildMap {
            put("kind", "message"); put("channel_id", ch); put("message_id", m.id)
            val name = nameIn(m.guildId, m.author.id)
            // Example: in a group DM titled Team the title is "Alice (Team)", in a guild channel
            // general it is "Alice (#general)", and a one-to-one DM shows just the name.
            put("title", when { channel == null || channel.type == Channel.DM -> name; channel.isDm -> "$name (${channel.title})"; else -> "$name (#${channel.name.orEmpty()})" })
            // Blank content with attachments gets a translated placeholder; otherwise the body
            // stays empty.
            put("body", contentOf(m).ifBlank { if (m.attachments.isNotEmpty()) t("Sent an attachment") else "" })
            put("author_name", name); put("author_id", m.author.id); put("icon", avatarIn(m.guildId, m.author.id))
            // The notification map holds only strings, so the booleans are sent as text.
            put("dm", (channel?.type == Channel.DM).toString()); put("encrypted", m.encrypted.toString())
        })
    } else if (openChannelId == ch && DawgcordApp.instance.foreground) markRead(this, ch, m.id)
}

/** A channel's `lastMessageId` follows new messages, so lists sort and unread dots show. */
private fun AppViewModel.bumpLastMessage(channelId: String, id: String) {
    // A DM that gets a new message is resorted, so it moves up among the unpinned DMs.
    if (dms.any { it.id == channelId }) {
        setDms(sortedDms(dms.map { if (it.id == channelId) it.copy(lastMessageId = id) else it }))
        return
    }
    // The first guild listing the channel is updated, and an unknown channel changes nothing.
    val g = guilds.firstOrNull { g -> g.channels.any { it.id == channelId } } ?: return
    updateGuild(g.id) { it.copy(channels = it.channels.map { c -> if (c.id == channelId) c.copy(lastMessageId = id) else c }) }
}

/**
 * Applies change to the loaded history copy, the pinned copy and the reply target, so change may
 * run up to three times on separate copies.
 */
internal fun AppViewModel.editMessage(channelId: String, id: String, change: (Message) -> Message) {
    messages[channelId]?.let { list ->
        val i = list.indexOfFirst { it.id == id }
        // knownMessages is refreshed only when the message is in loaded history.
        if (i >= 0) messages[channelId] = list.toMutableList().also { it[i] = change(it[i]) }.also { knownMessages[id] = it[i] }
    }
    pins[channelId]?.let { list -> pins[channelId] = list.map { if (it.id == id) change(it) else it } }
    if (replyingTo?.id == id) replyingTo = replyingTo?.let(change)
}

/**
 * A null channel id drops the event, and ids not loaded are ignored.
 */
private fun AppViewModel.removeMessages(channelId: String?, ids: Set<String>) {
    val ch = channelId ?: return
    messages[ch]?.let { list -> messages[ch] = list.filter { it.id !in ids } }
    pins[ch]?.let { list -> pins[ch] = list.filter { it.id !in ids } }
    ids.forEach { knownMessages.remove(it) }
    if (replyingTo?.id in ids) replyingTo = null
    // A reply or edit in progress for a deleted message is cancelled.
    if (editing?.id in ids) editing = null
}

/**
 * Without a user id, nested or flat, the presence is ignored.
 */
private fun AppViewModel.putPresence(d: JsonObject) {
    val u = d.obj("user")
    val id = u?.str("id") ?: d.str("user_id") ?: return
    // A presence's user object is usually partial: merge it into what we know.
    if (u != null && u.size > 1) (users[id]?.mergedWith(u) ?: User.parse(u))?.let { rememberUser(it) }
    presences[id] = Presence.parse(d)
    // The signed-in user's own presence also sets myStatus, which gates notifications.
    if (id == me?.id) d.str("status")?.let { myStatus = it }
}

/**
 * Voice states are keyed by user id only, so a user holds at most one across all guilds.
 */
private fun AppViewModel.putVoiceState(d: JsonObject, guildId: String?) {
    val uid = d.str("user_id") ?: return
    // A member object carried with the state is merged in only when a guild id is given.
    d.obj("member")?.let { m -> guildId?.let { putMember(it, Member.parse(m, uid)) } }
    val vs = VoiceState.parse(d, guildId)
    // When parsing yields null, the user's entry is removed.
    if (vs == null) voiceStates.remove(uid) else voiceStates[uid] = vs
}

/**
 * A null member is ignored, so callers can pass Member.parse results directly.
 */
internal fun AppViewModel.putMember(guildId: String, m: Member?) {
    m ?: return
    m.user?.let { rememberUser(it) }
    // The map is copied before the put, so a new map instance replaces the old one.
    guildMembers[guildId] = HashMap(guildMembers[guildId].orEmpty()).apply { put(m.userId, m) }
    bumpMembers(guildId)
}

internal fun AppViewModel.putMembers(guildId: String, list: List<Member>) {
    list.forEach { m -> m.user?.let { rememberUser(it) } }
    // A later member in the list with the same user id wins.
    guildMembers[guildId] = HashMap(guildMembers[guildId].orEmpty()).apply { list.forEach { put(it.userId, it) } }
    bumpMembers(guildId)
}

/**
 * The counter only grows; it starts at 1 on the first bump.
 */
internal fun AppViewModel.bumpMembers(guildId: String) { memberRevs[guildId] = (memberRevs[guildId] ?: 0) + 1 }

// ── Lists kept in shape ─────────────────────────────────────────────────────

fun AppViewModel.rememberUser(u: User) { if (users[u.id] != u) users[u.id] = u }

/**
 * All DM list writes can go through here, in one place.
 */
fun AppViewModel.setDms(list: List<Channel>) { dms = list }

/** Pinned DMs first, then by latest activity. */
fun AppViewModel.sortedDms(list: List<Channel>): List<Channel> {
    // Pinned DMs take their index in the stored list and unpinned ones sort after them; ties are
    // broken newest first by last message id, or by channel id when none. Example: with pins [b,
    // a], b comes first, then a, then the rest by activity.
    val pinned = store.stringList("pinnedDms")
    return list.sortedWith(compareBy<Channel> { c -> pinned.indexOf(c.id).let { if (it < 0) Int.MAX_VALUE else it } }
        .thenComparator { a, b -> Snowflake.compare(b.lastMessageId ?: b.id, a.lastMessageId ?: a.id) })
}

/**
 * An unknown guild id leaves the guilds untouched and skips the rail rebuild.
 */
fun AppViewModel.updateGuild(guildId: String, change: (Guild) -> Guild) {
    if (guilds.none { it.id == guildId }) return
    guilds = guilds.map { if (it.id == guildId) change(it) else it }
    rebuildRail()
}

/** The server rail: folders and servers in the order the `guildFolders` setting keeps; servers it
 *  doesn't list yet come last, in join order. */
fun AppViewModel.rebuildRail() {
    // placed records every guild already on the rail, so no guild appears twice.
    val byId = guilds.associateBy { it.id }
    val placed = HashSet<String>()
    val items = mutableListOf<RailItem>()
    val gf = settings?.obj("guildFolders")
    gf?.arr("folders")?.objects()?.forEach { f ->
        val ids = f.arr("guildIds")?.strings().orEmpty().filter { it in byId && placed.add(it) }
        val id = f.str("id")
        // A folder without an id puts its guilds loose on the rail; a folder with an id but no
        // remaining guilds is left out.
        if (id == null) ids.forEach { items += RailItem.GuildItem(byId.getValue(it)) }
        else if (ids.isNotEmpty()) items += RailItem.Folder(id, f.str("name"), f.str("color")?.toLongOrNull()?.toInt(), ids.map(byId::getValue))
    }
    // Stored guild positions come next, then any guild not yet placed, in the order of the guilds
    // list.
    gf?.arr("guildPositions")?.strings()?.forEach { id -> if (id in byId && placed.add(id)) items += RailItem.GuildItem(byId.getValue(id)) }
    guilds.filter { placed.add(it.id) }.forEach { items += RailItem.GuildItem(it) }
    railItems = items
}

/** Wait (up to 10 s) for the gateway's answer to the interaction sent with [nonce]. */
suspend fun AppViewModel.fetchAnswer(nonce: String): JsonObject? {
    // An answer dispatched before the waiter is registered finds no entry and is dropped.
    val waiter = CompletableDeferred<JsonObject>()
    answers[nonce] = waiter
    // A timeout returns null, and the finally block removes the entry whether the wait ended by
    // answer, timeout or cancellation.
    return try { withTimeoutOrNull(10_000) { waiter.await() } } finally { answers.remove(nonce) }
}
