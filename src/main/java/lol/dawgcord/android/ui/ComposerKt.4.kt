package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.EmojiData
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Perm

private fun Member.name(): String = nick ?: user?.displayName ?: "user"

// A typing / @mention token found immediately before the cursor.
internal data class Token(val trigger: Char, val query: String, val start: Int, val cursor: Int)

private fun detectToken(text: String, cursor: Int): Token? {
    var i = cursor
    while (i > 0) {
        val c = text[i - 1]
        if (c == ' ' || c == '\n' || c == '\t') break
        i--
    }
    /**
     * The word before the cursor is empty when the cursor is at 0 or right after whitespace.
     */
    if (i >= cursor) return null
    val ch = text[i]
    if (ch != '@' && ch != '#' && ch != ':') return null
    // mid-word check: char before the trigger must be whitespace/newline/start, or be part
    // of a mention (<, !, & — handled) — exclude normal prose like "a#b".
    val prev = if (i - 1 >= 0) text[i - 1] else ' '
    if (prev != ' ' && prev != '\n' && prev != '\t' && prev != '<' && prev != '!' && prev != '&') return null
    return Token(ch, text.substring(i + 1, cursor), i, cursor)
}

@Composable
internal fun rememberSuggestions(model: AppViewModel, channel: Channel, token: Token?): List<Suggestion> {
    if (token == null) return emptyList()
    val q = token.query.lowercase()
    val gid = channel.guildId
    // Members found by a server-side search, for those not loaded locally; reset when the guild changes.
    val remote = remember(gid) { mutableStateListOf<Member>() }
    val trig = token.trigger
    // Debounced server lookup for @-mentions in a guild.
    if (trig == '@' && channel.guildId != null && q.length > 0) {
        // Keyed on the query, so each keystroke cancels the pending delay and search. Only a query
        // left unchanged for 250 ms reaches the server.
        LaunchedEffect(q) {
            delay(250)
            // A failed search yields an empty list, which still clears the earlier remote results.
            val found = runCatching { model.searchGuildMembers(channel.guildId, token.query) }
                .onFailure { if (it is CancellationException) throw it }.getOrDefault(emptyList())
            remote.clear()
            remote += found
        }
    }
    return when (token.trigger) {
        // Channels of this guild the user can see, prefix matches first.
        '#' -> {
            val guild = model.guildById(channel.guildId) ?: return emptyList()
            guild.channels
                .filter { !it.isCategory && !it.isThread && model.canSee(it)
                    && (it.name ?: "").lowercase().contains(q) }
                .sortedBy { if ((it.name ?: "").lowercase().startsWith(q)) 0 else 1 }
                .take(10).map { Suggestion.ChannelS(it) }
        }
        // People + roles (mention). DM scope = the recipients and me.
        '@' -> {
            val isDm = gid == null
            val users = if (isDm) {
                (channel.recipients + listOfNotNull(model.me)).map { it.id to it }
            } else {
                // Local members come before remote ones, so the first entry per userId (the local
                // one) survives the dedupe.
                val members = model.guildMembers[gid].orEmpty().values + remote.toList()
                val seen = HashSet<String>()
                members.filter { seen.add(it.userId) }
                    .map { m -> m.userId to (m.user ?: model.userById(m.userId)) }
            }
            // Username handle matched in-scope too; a result shows the nickname but is tagged
            // with its handle when two shown entries have the same display name.
            val matched = users.mapNotNull { (uid, u) ->
                val disp = model.nameIn(gid, uid)
                val handle = u?.username ?: ""
                val dl = disp.lowercase(); val hl = handle.lowercase()
                val rank = when {
                    // With an empty query every user gets the same rank, so the list falls back to
                    // alphabetical order by display name.
                    q.isEmpty() -> 3
                    dl.startsWith(q) || hl.startsWith(q) -> 0
                    dl.contains(q) || hl.contains(q) -> 1
                    else -> -1
                }
                // In a guild, hide members who can't see this channel.
                if (rank < 0) null
                else if (gid != null && !canSeeChannel(model, channel, uid)) null
                else Triple(rank, disp, Suggestion.UserS(uid, disp, handle))
            }
                .sortedWith(compareBy({ it.first }, { it.second.lowercase() }))
                .take(12).map { it.third }
            // Duplicates are counted only among the at most 12 entries shown, and each duplicate
            // is relabelled with its username.
            val labels = matched.groupBy { it.display.lowercase() }
            val people = matched.map { s ->
                if ((labels[s.display.lowercase()]?.size ?: 0) > 1) s.copy(display = s.username) else s
            }
            val roles = if (isDm) emptyList() else {
                // Roles that aren't mentionable and the everyone/here pings need the
                // mention-everyone permission (bit 17).
                val mentionAll = gid != null && model.can(channel, Perm.MENTION_EVERYONE)
                val guild = model.guildById(gid)
                (guild?.roles.orEmpty().filter { it.id != gid && (it.mentionable || mentionAll)
                    && (q.isEmpty() || it.name.lowercase().startsWith(q)) }
                    .sortedByDescending { it.position }.take(6)
                    .map { Suggestion.RoleS(it.id, it.name, it.color) })
            }
            val everyone = if (gid == null || !model.can(channel, Perm.MENTION_EVERYONE)) emptyList()
                else listOf("everyone", "here").filter { it.startsWith(q) }.map { Suggestion.Everyone(it) }
            people + roles + everyone
        }
        // Emoji: guild customs first, then unicode.
        ':' -> {
            // In a guild, other guilds' customs need the external-emoji permission (bit 18).
            val canExternal = gid == null || model.can(channel, Perm.USE_EXTERNAL_EMOJIS)
            // The current guild's emojis are always allowed. In a DM every custom emoji is
            // allowed.
            val custom = model.allCustomEmojis()
                .filter { (it.guildId == channel.guildId || canExternal) && it.name.lowercase().contains(q) }
                .sortedBy { if (it.name.lowercase().startsWith(q)) 0 else 1 }
                .take(8)
                .map { Suggestion.EmojiS(it.markdown, it.name, model.endpoints.emoji(it.id, it.animated)) }
            val uni = EmojiData.search(model.getApplication(), q)
                .sortedBy { if (it.slug.startsWith(q)) 0 else 1 }
                .take(10).map { Suggestion.EmojiS(it.char, it.slug, null) }
            // Custom emojis come first, so at most 8 custom and 10 unicode entries appear.
            custom + uni
        }
        else -> emptyList()
    }
}
