/*
 * Keeps each channel's history in messages as an oldest-first list ordered by snowflake id, and
 * fills it through four pagers: loadLatest, loadAround, loadOlder and loadNewer. These pagers
 * share the loading set, and loadLatest, loadOlder and loadNewer return early while the set holds
 * their channel. hasMore and hasNewer record whether older or newer pages still exist. A send
 * first appends a SENDING copy whose id is its nonce; replacePending swaps in the server's message
 * when it arrives, or the copy is marked FAILED. Reactions are applied locally first and reverted
 * if the request fails. Read state lives in readStates and mentionCounts and is acknowledged to
 * the server only when it moves forward.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.data.E2eeCrypto
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.OfflineCache
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.SendState
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

// Channels and messages: opening, history paging, sending, editing, reactions, pins, read state.

private const val PAGE = 50

/** Show [channel]'s chat (at [jumpTo] when given); its history loads if it isn't here yet. */
fun AppViewModel.openChannel(channel: Channel, jumpTo: String? = null) {
    // Categories hold no messages, so nothing is selected, stored or pushed for them.
    if (channel.isCategory) return
    channel.guildId?.let { selectedGuildId = it }
    highlightMessageId = jumpTo
    // Remembers the channel both globally and per guild, under "lastChannel" and
    // "lastChannel.<guildId>".
    store.putString("lastChannel", channel.id)
    channel.guildId?.let { store.putString("lastChannel.$it", channel.id) }
    val route = Route.Chat(channel.id, jumpTo)
    // Switching from one chat to another replaces the top route, so chats don't pile up on the
    // back stack.
    if (nav.top is Route.Chat) nav.replaceTop(route) else nav.push(route)
    when {
        // A jump whose target isn't in the loaded list (or with no list at all) fetches the window
        // around it. With history already loaded and no jump, nothing is fetched here.
        jumpTo != null && messages[channel.id]?.any { it.id == jumpTo } != true -> loadAround(channel.id, jumpTo)
        messages[channel.id] == null -> loadLatest(channel.id)
    }
    // markRead skips the ack when the stored read id is already at or past this one.
    channel.lastMessageId?.let { markRead(this, channel.id, it) }
}

/** The newest page of [channelId], after the offline copy if one is cached. */
internal fun AppViewModel.loadLatest(channelId: String) {
    // The offline copy is read only when nothing is shown yet and the user is known; unparseable
    // entries are dropped.
    val myId = me?.id
    if (messages[channelId] == null && myId != null) OfflineCache.loadMessages(myId, channelId)
        ?.mapNotNull { Message.parse(it) }?.let { messages[channelId] = it.sortedWith(byId) }
    // The add returns false while another load for this channel runs, so the fetch is skipped; the
    // cached copy above still shows.
    if (!loading.add(channelId)) return
    viewModelScope.launch {
        // Snapshot of what was on screen before the request, including the offline copy.
        val shown = messages[channelId].orEmpty().map { it.id }.toSet()
        try {
            val page = rest.messages(channelId, limit = PAGE)
            val list = page.mapNotNull { Message.parse(it) }.sortedWith(byId)
            list.forEach { rememberUser(it.author); knownMessages[it.id] = it }
            // Sends still in flight stay at the end, and so do messages that came in live while the
            // page loaded and aren't on it.
            messages[channelId] = list + messages[channelId].orEmpty().filter {
                // Example: shown {A,B} from cache, page {B,C}, and D arrived live meanwhile. A was
                // shown and B is on the page, so both are dropped from the old list, while D is
                // kept, giving B,C,D. A pending row survives unless the page holds a message with
                // its nonce.
                if (it.state == SendState.SENT) it.id !in shown && list.none { m -> m.id == it.id }
                else list.none { m -> m.nonce == it.nonce }
            }
            // A full page (50) may have older messages behind it; a page of 37 means the start of
            // the channel was reached.
            hasMore[channelId] = page.size >= PAGE
            hasNewer[channelId] = false
            // The raw page is cached, not the merged list with pending rows.
            myId?.let { OfflineCache.saveMessages(it, channelId, page) }
            scheduleDecrypt(list)
        } catch (e: Exception) {
            // With anything already shown, such as the cached copy, a failed refresh stays silent.
            if (messages[channelId].isNullOrEmpty()) setToast(errorText(e))
        } finally { loading.remove(channelId) }
    }
}

/** Messages around [messageId], for a jump to an older message. */
internal fun AppViewModel.loadAround(channelId: String, messageId: String) {
    // This load runs even if another is in flight. Marking the channel keeps the other pagers from
    // starting while it runs.
    loading.add(channelId)
    viewModelScope.launch {
        try {
            val list = rest.messages(channelId, around = messageId, limit = PAGE).mapNotNull { Message.parse(it) }.sortedWith(byId)
            list.forEach { rememberUser(it.author); knownMessages[it.id] = it }
            // Replaces the whole window, dropping previously loaded messages and any pending rows.
            messages[channelId] = list
            hasMore[channelId] = true
            val last = channelById(channelId)?.lastMessageId
            // Example: the channel's last id is 900 and the window ends at 450, so hasNewer is
            // true. While it is true, sendTo doesn't append pending rows.
            hasNewer[channelId] = last != null && list.none { it.id == last }
            scheduleDecrypt(list)
        } catch (e: Exception) { setToast(errorText(e)) } finally { loading.remove(channelId) }
    }
}

/** The next page of newer messages after a jump; back at the newest, live messages resume. */
fun AppViewModel.loadNewer(channelId: String) {
    // Anchors on the newest confirmed message; pending rows carry nonce ids, not server ids.
    val last = messages[channelId]?.lastOrNull { it.state == SendState.SENT } ?: return
    if (hasNewer[channelId] != true || !loading.add(channelId)) return
    viewModelScope.launch {
        try {
            val list = rest.messages(channelId, after = last.id, limit = PAGE).mapNotNull { Message.parse(it) }.sortedWith(byId)
            list.forEach { rememberUser(it.author); knownMessages[it.id] = it }
            // distinctBy keeps the first copy, so messages already in the list win over duplicates
            // from the page.
            messages[channelId] = (messages[channelId].orEmpty() + list).distinctBy { it.id }
            // A short page means the live end is reached, and clearing hasNewer lets sendTo append
            // again.
            hasNewer[channelId] = list.size >= PAGE
            scheduleDecrypt(list)
        } catch (e: Exception) { setToast(errorText(e)) } finally { loading.remove(channelId) }
    }
}

/**
 * Orders by Snowflake.compare, giving the oldest-first order every pager and merge here relies on.
 */
private val byId = Comparator<Message> { a, b -> Snowflake.compare(a.id, b.id) }

/** Cache a message seen outside a channel's history (search hits, replies) for lookups. */
fun AppViewModel.remember(m: Message) { knownMessages[m.id] = m; rememberUser(m.author) }

/** A message's text: the decrypted text for an encrypted one ("" until it is decrypted). */
fun AppViewModel.contentOf(m: Message): String = if (m.encrypted) decrypted[m.id].orEmpty() else m.content

fun AppViewModel.isEncrypted(channel: Channel): Boolean = e2ee.isEncryptedChannel(channel)

/** Forwarded messages can't be edited. */
fun AppViewModel.isForward(m: Message): Boolean = m.forwarded != null

// ── Sending ──────────────────────────────────────────────────────────────────

/** Send [text] (shown labels in [mentions] swapped for their markup) with the pending files to the
 *  open channel; while editing, save the edit instead. */
fun AppViewModel.send(text: String, mentions: Map<String, String> = emptyMap(), silent: Boolean = false) {
    // Targets the chat highest on the back stack and does nothing when there isn't one.
    val channel = openChannelId?.let { channelById(it) } ?: return
    // Each shown label is replaced everywhere in turn. With {"@Ann" → "R"}, "hi @Ann" becomes "hi
    // R".
    val content = mentions.entries.fold(text) { acc, (shown, raw) -> acc.replace(shown, raw) }
    // An edit only applies in its own channel; otherwise editing stays set and the text is sent as
    // a new message.
    editing?.takeIf { it.channelId == channel.id }?.let { m ->
        editing = null
        // Blank or unchanged text closes the editor without a request; a blank edit never deletes.
        if (content.isNotBlank() && content != contentOf(m)) saveEdit(m, content)
        return
    }
    val files = pendingFiles.toList()
    // With nothing to send, the files, reply and draft are left untouched.
    if (content.isBlank() && files.isEmpty()) return
    val reply = replyingTo?.takeIf { it.channelId == channel.id }
    // The composer is cleared before the request, so it resets at once; on failure the text
    // survives only in the FAILED row.
    pendingFiles.clear(); replyingTo = null; drafts.remove(channel.id)
    sendTo(channel, content, files, reply, silent)
}

/** Post a message to [channel], showing it at once as "sending" until the server confirms it. */
internal fun AppViewModel.sendTo(
    channel: Channel, content: String, files: List<UploadFile> = emptyList(), reply: Message? = null,
    silent: Boolean = false, extra: JsonObject? = null,
) {
    val author = me ?: return
    // The nonce is also the pending row's id, which is how replacePending and the failure path
    // find it.
    val nonce = Snowflake.now()
    val pending = Message(
        id = nonce, channelId = channel.id, guildId = channel.guildId, author = author, nick = null,
        memberRoles = emptyList(), memberAvatar = null, content = content, timestamp = java.time.Instant.now().toString(),
        editedTimestamp = null, attachments = emptyList(), embeds = emptyList(), reactions = emptyList(),
        mentions = emptyList(), mentionRoles = emptyList(), mentionEveryone = false, referenced = reply,
        referencedMissing = false, nonce = nonce, type = if (reply != null) 19 else 0,
        flags = if (silent) 4096L else 0L, state = SendState.SENDING,
    )
    // A pending row is shown only when history is loaded and the window is at the live end.
    // Otherwise nothing appears until the message arrives by other means.
    if (hasNewer[channel.id] != true) messages[channel.id]?.let { messages[channel.id] = it + pending }
    // The plaintext is stored under the temporary id so the pending row has readable text.
    if (content.isNotEmpty() && isEncrypted(channel)) decrypted[nonce] = content
    viewModelScope.launch {
        try {
            val encrypt = isEncrypted(channel)
            // Checked at send time; the throw is caught below and turns the row FAILED with a
            // toast.
            if (encrypt && e2eeStatus != E2ee.Status.READY) throw IllegalStateException(t("Unlock encryption to send messages here."))
            var uploads = files
            val body = buildJsonObject {
                put("nonce", nonce)
                if (silent) put("flags", 4096)
                reply?.let { r ->
                    putJsonObject("message_reference") {
                        put("message_id", r.id); put("channel_id", channel.id); channel.guildId?.let { put("guild_id", it) }
                    }
                    putJsonObject("allowed_mentions") {
                        putJsonArray("parse") { add("users"); add("roles"); add("everyone") }
                        // Follows replyPing, which startReply sets.
                        put("replied_user", replyPing)
                    }
                }
                // Extra keys overwrite earlier ones such as flags or message_reference, while
                // content written below overwrites any extra content.
                extra?.forEach { (k, v) -> put(k, v) }
                if (encrypt) {
                    // Files are sealed one by one and uploaded as opaque blobs; their keys ride in the
                    // encrypted payload.
                    val sealed = files.map { f ->
                        val key = E2eeCrypto.randomBytes(32); val iv = E2eeCrypto.randomBytes(12)
                        // The upload gets an opaque name and a generic type; the real name and
                        // type travel only inside the encrypted payload.
                        val blob = UploadFile(E2ee.opaqueName(), "application/octet-stream", E2eeCrypto.encryptFile(f.bytes, key, iv))
                        blob to buildJsonObject {
                            put("name", blob.name); put("filename", f.name); put("content_type", f.mime)
                            // Size is the plaintext length, not that of the sealed blob.
                            put("size", f.bytes.size); put("key", E2eeCrypto.b64u(key)); put("iv", E2eeCrypto.b64u(iv))
                            f.width?.let { put("width", it) }; f.height?.let { put("height", it) }
                            put("spoiler", f.spoiler)
                            f.durationSecs?.let { put("duration_secs", it) }; f.waveform?.let { put("waveform", it) }
                        }
                    }
                    uploads = sealed.map { it.first }
                    // The visible content is empty; the text and attachment keys travel in the
                    // encrypted field.
                    put("content", "")
                    put("encrypted", e2ee.encrypt(channel.id, buildJsonObject {
                        put("content", content)
                        if (sealed.isNotEmpty()) putJsonArray("attachments") { sealed.forEach { add(it.second) } }
                    }, nonce, null))
                } else put("content", content)
            }
            // If the reply doesn't parse, the row stays SENDING.
            val sent = Message.parse(rest.sendMessage(channel.id, body, uploads))
            if (sent != null) {
                // The server's copy carries only ciphertext, so the plaintext is stored again
                // under the real id.
                if (encrypt) decrypted[sent.id] = content
                replacePending(channel.id, nonce, sent)
            }
        } catch (e: Exception) {
            // The failed row is kept and matched by nonce; deleteMessage can then remove it
            // locally.
            messages[channel.id]?.let { list -> messages[channel.id] = list.map { if (it.id == nonce) it.copy(state = SendState.FAILED) else it } }
            setToast(errorText(e))
        }
    }
}

/**
 * If the real message already arrived, the pending row is dropped; otherwise the real message
 * replaces it in place.
 */
private fun AppViewModel.replacePending(channelId: String, nonce: String, sent: Message) {
    knownMessages[sent.id] = sent
    messages[channelId]?.let { list ->
        messages[channelId] = if (list.any { it.id == sent.id }) list.filter { it.id != nonce }
        else list.map { if (it.id == nonce) sent else it }
    }
    // Our own send moves the read marker, so the channel doesn't show as unread.
    readStates[channelId] = sent.id
}

/** Send text to another channel (forwarding a note along with a message). */
fun sendTo(vm: AppViewModel, channel: Channel, text: String) = vm.sendTo(channel, text)

/** Forward [m] into [channel] as a message snapshot. */
fun forwardTo(vm: AppViewModel, channel: Channel, m: Message) = vm.sendTo(channel, "", extra = buildJsonObject {
    // Reference type 1 points at the original message in its own channel and guild.
    putJsonObject("message_reference") {
        put("type", 1); put("message_id", m.id); put("channel_id", m.channelId); m.guildId?.let { put("guild_id", it) }
    }
})

/** Queue a picked file for the next message. */
fun AppViewModel.attach(uri: Uri) {
    // The file is read on the IO dispatcher. The limit of 10 is checked after reading, so an 11th
    // file is read and then refused.
    viewModelScope.launch {
        runCatching { withContext(Dispatchers.IO) { readAttachedUpload(this@attach, uri, false) } }
            .onSuccess { if (pendingFiles.size < 10) pendingFiles.add(it) else setToast(t("You can attach up to %d files.", 10)) }
            .onFailure { setToast(errorText(it)) }
    }
}

/** Send a recorded voice message to the open channel. */
fun AppViewModel.sendVoiceMessage(file: UploadFile) {
    val channel = openChannelId?.let { channelById(it) } ?: return
    // Flag 8192 goes with every voice message and sends no text.
    sendTo(channel, "", listOf(file), extra = buildJsonObject { put("flags", 8192) })
}

/** Send a poll to the open channel. */
fun AppViewModel.sendPoll(question: String, answers: List<String>, hours: Int, multi: Boolean) {
    val channel = openChannelId?.let { channelById(it) } ?: return
    sendTo(channel, "", extra = buildJsonObject {
        putJsonObject("poll") {
            putJsonObject("question") { put("text", question) }
            // Blank answers are dropped; duration is passed in hours.
            putJsonArray("answers") { answers.filter { it.isNotBlank() }.forEach { a -> addJsonObject { putJsonObject("poll_media") { put("text", a) } } } }
            put("duration", hours); put("allow_multiselect", multi)
        }
    })
}

/** Tell the channel we're typing, at most every 8 seconds. */
fun AppViewModel.onTyping() {
    // lastTyping is shared by all channels. Example: typing at 0 s sends, at 5 s is skipped even
    // in another chat, and at 8 s sends again.
    val ch = openChannelId ?: return
    val now = System.currentTimeMillis()
    if (now - lastTyping < 8_000) return
    lastTyping = now
    // Failures are ignored; the timestamp was already updated.
    viewModelScope.launch { runCatching { rest.typing(ch) } }
}

/** Seconds until slowmode lets us post in [channel] again (0 = now). */
fun AppViewModel.slowmodeLeft(channel: Channel): Int {
    // No wait applies when slowmode is off or we hold either permission.
    if (channel.rateLimit <= 0 || can(channel, Perm.MANAGE_MESSAGES) || can(channel, Perm.MANAGE_CHANNELS)) return 0
    val myId = me?.id ?: return 0
    // Only loaded, confirmed messages of ours count; with none loaded the result is 0.
    val last = messages[channel.id]?.lastOrNull { it.author.id == myId && it.state == SendState.SENT } ?: return 0
    // Example: rateLimit 30 and last post 12 s ago give (30000−12000)/1000 = 18. Division
    // truncates, so 0.9 s left reads as 0.
    val left = (last.time + channel.rateLimit * 1000L - System.currentTimeMillis()) / 1000
    return left.coerceAtLeast(0).toInt()
}

// ── Editing, deleting, pins, reactions ───────────────────────────────────────

private fun AppViewModel.saveEdit(m: Message, content: String) {
    viewModelScope.launch {
        try {
            val channel = channelById(m.channelId)
            // An encrypted message is re-encrypted with its original nonce, or its id when none,
            // plus its id. If the channel isn't known, plain content is sent.
            val body = if (m.encrypted && channel != null)
                buildJsonObject { put("encrypted", e2ee.encrypt(m.channelId, buildJsonObject { put("content", content) }, m.nonce ?: m.id, m.id)) }
            else buildJsonObject { put("content", content) }
            // A null reply leaves the local copy unchanged.
            rest.editMessage(m.channelId, m.id, body)?.let { o ->
                if (m.encrypted) decrypted[m.id] = content
                editMessage(m.channelId, m.id) { it.merge(o) }
            }
        } catch (e: Exception) { setToast(errorText(e)) }
    }
}

/**
 * Editing and replying exclude each other.
 */
fun startEdit(vm: AppViewModel, m: Message) { vm.replyingTo = null; vm.editing = m }

fun startReply(vm: AppViewModel, m: Message) {
    // Starting a reply cancels any edit in progress.
    vm.editing = null; vm.replyingTo = m
    // Replies to our own messages don't ping by default.
    vm.replyPing = m.author.id != vm.me?.id
}

fun deleteMessage(vm: AppViewModel, m: Message) {
    // Pending or failed rows exist only locally, so they are removed without a request.
    if (m.state != SendState.SENT) {
        vm.messages[m.channelId]?.let { list -> vm.messages[m.channelId] = list.filter { it.id != m.id } }
        return
    }
    vm.act(null) {
        vm.rest.deleteMessage(m.channelId, m.id)
        // The row is removed only after the server confirms the delete.
        vm.messages[m.channelId]?.let { list -> vm.messages[m.channelId] = list.filter { it.id != m.id } }
    }
}

fun setPinned(vm: AppViewModel, m: Message, pinned: Boolean) = vm.act(if (pinned) t("Message pinned") else t("Message unpinned")) {
    vm.rest.pin(m.channelId, m.id, pinned)
    vm.editMessage(m.channelId, m.id) { it.copy(pinned = pinned) }
    // Drops the cached pin list so the next loadPins refetches it.
    vm.pins.remove(m.channelId)
}

fun loadPins(vm: AppViewModel, channelId: String) {
    vm.viewModelScope.launch {
        runCatching { vm.rest.pins(channelId) }.onSuccess { page ->
            val list = page.mapNotNull { Message.parse(it) }
            list.forEach { vm.remember(it) }
            vm.pins[channelId] = list
            vm.scheduleDecrypt(list)
        }.onFailure { vm.setToast(errorText(it)) }
    }
}

fun AppViewModel.suppressEmbeds(m: Message) = act(null) {
    // Flag bit 4 is added to the existing flags, and the local embeds are cleared to match.
    rest.suppressEmbeds(m.channelId, m.id, m.flags or 4L)
    editMessage(m.channelId, m.id) { it.copy(embeds = emptyList(), flags = it.flags or 4L) }
}

/** React with [emoji] (a unicode emoji or `<:name:id>` markup); again removes our reaction. */
fun AppViewModel.react(m: Message, emoji: String) {
    // Example: "<a:wave:123>" gives id 123, name wave and animated; a unicode emoji gives no id,
    // and its trimmed text is the name.
    val custom = Regex("^<a?:(\\w+):(\\d+)>$").find(emoji.trim())
    val id = custom?.groupValues?.get(2)
    val name = custom?.groupValues?.get(1) ?: emoji.trim()
    // Reactions are keyed by id for custom emoji and by name otherwise; when ours is present, the
    // reaction is removed.
    val mine = m.reactions.any { it.key == (id ?: name) && it.me }
    setReaction(m, id, name, !mine, emoji.startsWith("<a:"))
}

fun toggleReaction(vm: AppViewModel, m: Message, r: lol.dawgcord.android.data.Reaction) =
    vm.setReaction(m, r.emojiId, r.emojiName, !r.me, r.animated)

private fun AppViewModel.setReaction(m: Message, id: String?, name: String, add: Boolean, animated: Boolean) {
    // Shown at once; the gateway echo is recognised as ours and not counted twice.
    editMessage(m.channelId, m.id) { it.withReaction(id, name, add, true, animated) }
    viewModelScope.launch {
        runCatching { rest.setReaction(m.channelId, m.id, id, name, add) }.onFailure {
            editMessage(m.channelId, m.id) { x -> x.withReaction(id, name, !add, true, animated) }
            setToast(errorText(it))
        }
    }
}

fun AppViewModel.votePoll(m: Message, answerIds: List<Int>) = act(null) {
    rest.votePoll(m.channelId, m.id, answerIds)
}

fun AppViewModel.endPoll(m: Message) = act(t("Poll ended")) { rest.endPoll(m.channelId, m.id) }

// ── Read state ───────────────────────────────────────────────────────────────

/** Mark [channelId] read up to [messageId] (its newest message when null or true). */
fun markRead(vm: AppViewModel, channelId: String, messageId: String?) {
    // Falls back from the given id to the channel's last message id, then to the last loaded
    // message; with none of these, nothing happens.
    val id = messageId ?: vm.channelById(channelId)?.lastMessageId ?: vm.messages[channelId]?.lastOrNull()?.id ?: return
    val had = vm.readStates[channelId]
    // The mention count is cleared even when the read marker doesn't move.
    vm.mentionCounts[channelId] = 0
    // The marker never moves back: with 500 stored, a request for 480 sends no ack.
    if (had != null && Snowflake.compare(had, id) >= 0) return
    vm.readStates[channelId] = id
    vm.viewModelScope.launch { vm.rest.ack(channelId, id) }
}

fun AppViewModel.markRead(channelId: String, manual: Boolean) = markRead(this, channelId, null)

/** Mark everything from [m] on as unread. */
fun AppViewModel.markUnread(m: Message) {
    // Uses the loaded message just before m. Failing that, it builds an id one below the smallest
    // possible id for m's millisecond, so m and everything after compare as unread.
    val before = messages[m.channelId]?.lastOrNull { Snowflake.compare(it.id, m.id) < 0 }?.id
        ?: (Snowflake.timeMillis(m.id)?.let { ((it - Snowflake.EPOCH) shl 22).minus(1).toString() } ?: return)
    readStates[m.channelId] = before
    // Counts only loaded messages after the marker that mention us.
    val count = messages[m.channelId].orEmpty().count { Snowflake.compare(it.id, before) > 0 && it.mentions(me?.id) }
    mentionCounts[m.channelId] = count
    // Sends the marker with manual set and the mention count computed above.
    viewModelScope.launch { rest.ack(m.channelId, before, manual = true, mentionCount = count) }
}

/** Is [channel] unread: a message newer than what we read that isn't ours. */
fun AppViewModel.isUnread(channel: Channel): Boolean {
    // Without a last message the channel counts as read; without a read state it counts as unread.
    val last = channel.lastMessageId ?: return false
    val read = readStates[channel.id] ?: return true
    return Snowflake.compare(last, read) > 0
}

fun markGuildRead(vm: AppViewModel, guildId: String) {
    // Channels with unread messages or mentions are marked up to their last message; those without
    // a last message id are skipped.
    vm.guildById(guildId)?.channels?.filter { vm.isUnread(it) || (vm.mentionCounts[it.id] ?: 0) > 0 }
        ?.forEach { c -> c.lastMessageId?.let { markRead(vm, c.id, it) } }
}

fun AppViewModel.acknowledgeGuild(guildId: String) = markGuildRead(this, guildId)

/** Open the chat of a channel known only by id (notifications, links), at [messageId] if given. */
fun openChannelById(vm: AppViewModel, channelId: String, messageId: String?) {
    // A channel known locally opens at once; others are fetched first.
    vm.channelById(channelId)?.let { vm.openChannel(it, messageId); return }
    vm.viewModelScope.launch {
        val c = runCatching { vm.rest.channelById(channelId) }.getOrNull()
        if (c == null) { vm.setToast(t("You don't have access to that channel.")); return@launch }
        // A fetched DM missing from the list is added and the list re-sorted.
        if (c.isDm && vm.dms.none { it.id == c.id }) vm.setDms(vm.sortedDms(vm.dms + c))
        vm.openChannel(c, messageId)
    }
}

fun openChannel(vm: AppViewModel, channel: Channel) = vm.openChannel(channel)

/** Leave the chat on top of the stack. */
fun closeChannel(vm: AppViewModel) {
    // Blank drafts are discarded; text is kept for the next visit.
    vm.openChannelId?.let { id -> vm.drafts[id]?.takeIf { it.isBlank() }?.let { vm.drafts.remove(id) } }
    vm.highlightMessageId = null
    vm.editing = null
    if (vm.nav.top is Route.Chat) vm.nav.pop()
}

fun loadOlder(vm: AppViewModel, channelId: String) {
    // Pages back from the oldest confirmed message.
    val first = vm.messages[channelId]?.firstOrNull { it.state == SendState.SENT } ?: return
    // A missing hasMore entry still allows a request; only false stops it.
    if (vm.hasMore[channelId] == false || !vm.loading.add(channelId)) return
    vm.viewModelScope.launch {
        try {
            val list = vm.rest.messages(channelId, before = first.id, limit = PAGE).mapNotNull { Message.parse(it) }.sortedWith(byId)
            list.forEach { vm.remember(it) }
            // The older page goes first; distinctBy keeps its copy of any duplicate.
            vm.messages[channelId] = (list + vm.messages[channelId].orEmpty()).distinctBy { it.id }
            vm.hasMore[channelId] = list.size >= PAGE
            vm.scheduleDecrypt(list)
        } catch (e: Exception) { vm.setToast(errorText(e)) } finally { vm.loading.remove(channelId) }
    }
}

/** Open (or create) the DM with [userId]. */
fun openDm(vm: AppViewModel, userId: String) {
    // Reuses a one-to-one DM whose single recipient is this user.
    vm.dms.firstOrNull { it.type == Channel.DM && it.recipients.singleOrNull()?.id == userId }?.let { vm.openChannel(it); return }
    vm.act(null) {
        val c = vm.rest.openDm(listOf(userId)) ?: return@act
        if (vm.dms.none { it.id == c.id }) vm.setDms(vm.sortedDms(vm.dms + c))
        vm.openChannel(c)
    }
}

@JvmName("openDmOn")
fun AppViewModel.openDm(userId: String) = openDm(this, userId)

fun AppViewModel.closeDm(channelId: String) = act(null) {
    rest.closeDm(channelId)
    dms = dms.filter { it.id != channelId }
    // Closing the open DM also leaves its chat.
    if (openChannelId == channelId) closeChannel(this)
}

fun AppViewModel.leaveGroup(channel: Channel) = act(t("You left the group.")) {
    rest.closeDm(channel.id)
    dms = dms.filter { it.id != channel.id }
    // Pops the group's chat and info screens while they are on top.
    nav.popWhile { it is Route.Chat && it.channelId == channel.id || it is Route.ChannelInfo && it.channelId == channel.id }
}

/** Rename a group DM and set ([icon], a data URI) or remove its icon; throws on failure. */
suspend fun AppViewModel.updateGroup(channelId: String, name: String, icon: String?, removeIcon: Boolean) {
    val c = rest.updateChannel(channelId, buildJsonObject {
        put("name", name)
        // removeIcon wins over icon, sending JSON null to clear it.
        if (removeIcon) put("icon", kotlinx.serialization.json.JsonNull) else icon?.let { put("icon", it) }
    }) ?: return
    // Keeps the recipients from the old list entry.
    dms = dms.map { if (it.id == c.id) c.copy(recipients = it.recipients) else it }
    setToast(t("Changes saved"))
}

fun AppViewModel.openLightboxAt(attachments: List<Attachment>, index: Int) {
    // Proxy URLs win over direct ones. Example: [png, mp4] marks index 1 as video.
    imageViewer = ImageViewerState(attachments.map { it.proxyUrl ?: it.url }, index, attachments.map { it.filename },
        attachments.indices.filter { attachments[it].contentType?.startsWith("video/") == true }.toSet())
}

fun AppViewModel.isPinnedDm(channelId: String): Boolean = channelId in store.stringList("pinnedDms")

fun AppViewModel.togglePinnedDm(channelId: String) {
    val list = store.stringList("pinnedDms")
    // A newly pinned DM goes to the front; sortedDms then orders the list.
    store.putStringList("pinnedDms", if (channelId in list) list - channelId else listOf(channelId) + list)
    setDms(sortedDms(dms))
}
