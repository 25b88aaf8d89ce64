/*
 * Turns an invite link or code into a join request, then updates the view model's guild, DM and
 * navigation state after joining, leaving or deleting a server. Joining runs in viewModelScope and
 * reports through toasts and the done callback; leave, delete and edit run their REST call inside
 * act, then prune state that still refers to the removed guild.
 */
package lol.dawgcord.android.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

/** Extract the invite code from a URL or a bare code. */
fun inviteCode(input: String): String {
    val trimmed = input.trim().trimEnd('/')
    val tail = trimmed.substringAfterLast('/')
    return tail.substringBefore('?').substringBefore('#')
}

/** Join a server or group DM by invite link or code. */
fun AppViewModel.joinInvite(input: String, done: (Boolean) -> Unit) {
    val code = inviteCode(input)
    // Input such as "/" reduces to an empty code, so failure is reported at once with no network
    // call.
    if (code.isBlank()) { done(false); return }
    viewModelScope.launch {
        try {
            val result = rest.joinInvite(code)
            val guild = result.obj("guild")
            // The id comes from the nested guild object, else from a top-level guild_id field.
            val guildId = guild?.str("id") ?: result.str("guild_id")
            val channel = result.obj("channel")
            val channelType = channel?.int_("type")

            // Type 3 is a group DM invite: no guild, open the channel instead.
            if (guildId == null && channel != null && channelType == 3) {
                val group = Channel.parse(channel, null)
                setToast(t("Joined %s", group?.title ?: t("the group")))
                // A failed DM refresh is ignored, so the join still counts as a success.
                runCatching { rest.dmChannels() }.onSuccess { channels ->
                    setDms(sortedDms(channels))
                    channels.forEach { conversation -> conversation.recipients.forEach { users[it.id] = it } }
                }
                done(true)
                (dms.firstOrNull { it.id == group?.id } ?: group)?.let { openChannel(it) }
                return@launch
            }

            val joinedGuild = guild
            setToast(t("Joined %s", joinedGuild?.str("name") ?: t("the server")))
            done(true)
            guildId?.let { goToGuild(it) }
        } catch (e: Exception) { setToast(t("Couldn't join: %s", errorText(e))); done(false) }
    }
}

/** Leave a server. */
fun AppViewModel.leaveGuild(guildId: String) {
    act(null) {
        rest.leaveGuild(guildId)
        guilds = guilds.filter { it.id != guildId }; rebuildRail()
        if (selectedGuildId == guildId) selectGuild(null)
        serverSheetGuildId = null
        // Drops settings screens for this guild so back navigation cannot return to them.
        nav.stack.removeAll { it is Route.ServerSettings && it.guildId == guildId }
    }
}

/** Delete a server. */
fun AppViewModel.deleteGuild(guildId: String) {
    act(t("Server deleted")) {
        rest.deleteGuild(guildId)
        guilds = guilds.filter { it.id != guildId }; rebuildRail()
        if (selectedGuildId == guildId) selectGuild(null)
        nav.stack.removeAll { it is Route.ServerSettings && it.guildId == guildId }
    }
}

/** Apply an edit to a server's settings. */
fun AppViewModel.editGuild(
    guildId: String, body: JsonObject, ok: String? = t("Changes saved"), after: () -> Unit = {},
) = act(ok, after) { rest.updateGuild(guildId, body) }
