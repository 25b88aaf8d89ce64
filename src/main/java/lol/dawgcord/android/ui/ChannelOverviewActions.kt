/*
 * Renders the Save button for the channel overview and turns the edited states into a partial JSON
 * edit that is passed to the view model. The button appears only when canManage is true, and it is
 * enabled only when the form is dirty and the name is not blank. Its click reads every state at
 * that moment. Channels that are neither categories nor voice send topic, slowmode and nsfw; voice
 * channels send bitrate and user limit; every non-category may send a parent.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RowScope.ChannelOverviewActions(
    canManage: Boolean,
    vm: AppViewModel,
    channel: Channel,
    name: MutableState<String>,
    topic: MutableState<String>,
    slow: MutableState<Int>,
    nsfw: MutableState<Boolean>,
    bitrate: MutableFloatState,
    limit: MutableFloatState,
    parent: MutableState<String?>,
    dirty: Boolean,
    p: Palette,
) {
    if (canManage) {
        TextButton(
            enabled = dirty && name.value.isNotBlank(),
            onClick = { saveChannel(vm, channel, name, topic, slow, nsfw, bitrate, limit, parent) }
        ) {
            SaveButtonLabel(dirty, p)
        }
    }
}

private fun saveChannel(
    model: AppViewModel,
    channel: Channel,
    name: MutableState<String>,
    topic: MutableState<String>,
    slow: MutableState<Int>,
    nsfw: MutableState<Boolean>,
    bitrate: MutableFloatState,
    limit: MutableFloatState,
    parent: MutableState<String?>,
) {
    val id = channel.id
    model.editChannel(id, buildJsonObject {
        put("name", trimmedChannelName(channel, name.value))
        if (!channel.isCategory && !channel.isVoice) {
            // A blank topic is sent as JSON null rather than as text, so "   " clears the topic.
            put("topic", topic.value.ifBlank { null })
            put("rate_limit_per_user", slow.value)
            put("nsfw", nsfw.value)
        }
        if (channel.isVoice) {
            // The slider is in kbps but the field takes bps, and toInt truncates first: 64.7
            // becomes 64000. It is sent only when it differs in whole kbps, so 96_500 stays.
            if (bitrate.floatValue.toInt() != (channel.bitrate ?: 64_000) / 1000) put("bitrate", bitrate.floatValue.toInt() * 1000)
            // user_limit is sent on every voice save, even when it is unchanged, truncated from
            // the slider float.
            put("user_limit", limit.floatValue.toInt())
        }
        // parent_id is sent only when it differs from the stored parent; a null value is sent as
        // JSON null.
        if (!channel.isCategory && parent.value != channel.parentId) {
            put("parent_id", parent.value)
        }
    })
}

// Channel types 0 and 5 get lowercase names with whitespace runs replaced by dashes
private fun trimmedChannelName(channel: Channel, name: String): String =
    if (channel.type == 0 || channel.type == 5) {
        // Trim runs first, so outer spaces never turn into dashes: "  My  Chat " becomes
        // "my-chat".
        name.trim().lowercase().replace(Regex("\\s+"), "-")
    } else {
        name.trim()
    }
