/*
 * Guild actions as AppViewModel extensions: invite creation, custom emoji upload and removal,
 * server-tag selection and notification settings. Most work runs inside act, given a result
 * message or null; invite creation launches its own coroutine and reports failure through toast.
 * The mute and level helpers each build a small partial JSON body and pass it to updateNotify,
 * which caches the returned settings.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.User
import lol.dawgcord.android.i18n.t

fun AppViewModel.createInvite(guildId: String, channelId: String? = null,
                              maxAge: Int = 604_800, maxUses: Int = 0,
                              onCode: (String) -> Unit) {
    val guild = guildById(guildId) ?: return
    // Channel choice: the given channel if it resolves, else the visible type-0 channel with the
    // lowest position, else the first non-category channel; with none the call does nothing.
    val chan = channelId?.let { channelById(it) }
        ?: guild.channels.filter { it.type == 0 && canSee(it) }.minByOrNull { it.position }
        ?: guild.channels.firstOrNull { !it.isCategory }
    chan ?: return
    viewModelScope.launch {
        val code = runCatching { rest.createInvite(chan.id, maxAge, maxUses) }
            .onFailure { e -> toast = t("Couldn't create an invite: %s", errorText(e)) }
            .getOrNull()
        // onCode gets the link built from the code, and is called only on success.
        if (code != null) onCode(endpoints.invite(code))
    }
}

fun AppViewModel.uploadEmoji(guildId: String, name: String, uri: Uri, after: () -> Unit) {
    act(t("Emoji added"), after) {
        // Each disallowed character becomes an underscore, so "my emoji!" becomes "my_emoji_"; the
        // result is cut to 32 characters, and an empty name falls back to "emoji".
        val clean = name.replace(Regex("[^A-Za-z0-9_]"), "_").take(32).ifBlank { "emoji" }
        rest.createEmoji(guildId, clean, dataUri(uri))
    }
}

fun AppViewModel.deleteEmoji(guildId: String, emojiId: String) {
    act(t("Emoji deleted")) {
        rest.deleteEmoji(guildId, emojiId)
        // Runs only after the delete call returns, dropping the emoji from the cached guild.
        updateGuild(guildId) { it.copy(emojis = it.emojis.filter { e -> e.id != emojiId }) }
    }
}

// Sets the guild whose tag is shown as the user's server tag (null clears it), then reloads the user.
fun AppViewModel.adoptServerTag(guildId: String?) {
    act(if (guildId == null) t("Server tag removed") else t("Server tag updated")) {
        rest.setServerTag(guildId)
        // A failed reload is ignored, so the tag change still stands.
        runCatching { rest.meRaw() }.getOrNull()?.let { raw ->
            meRaw = raw; User.parse(raw)?.let { u -> me = u; rememberUser(u) }
        }
    }
}

fun AppViewModel.updateNotify(guildId: String?, body: JsonObject) {
    act(null) {
        val merged = rest.guildNotificationSettings(guildId, body)
        // An empty response leaves the cache unchanged; a null guild id is stored under "@me".
        if (merged.isNotEmpty()) notifySettings[guildId ?: "@me"] = NotifySettings.parse(merged)
    }
}

fun AppViewModel.muteGuild(guildId: String, mute: Boolean) =
    updateNotify(guildId, buildJsonObject { put("muted", mute) })

fun AppViewModel.muteChannel(channel: Channel, mute: Boolean) =
    updateNotify(channel.guildId, buildJsonObject {
        putJsonObject("channel_overrides") {
            putJsonObject(channel.id) { put("muted", mute) }
        }
    })

fun AppViewModel.setChannelLevel(channel: Channel, level: Int) =
    updateNotify(channel.guildId, buildJsonObject {
        putJsonObject("channel_overrides") {
            putJsonObject(channel.id) { put("message_notifications", level) }
        }
    })
