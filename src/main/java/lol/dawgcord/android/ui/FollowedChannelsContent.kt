/*
 * Lists followed-channel webhooks, held as raw JSON objects, as settings rows with a delete icon
 * on each. Each row's label is built from its source guild and channel names, and its detail names
 * the channel in this guild where it posts. Tapping the icon only opens a confirmation through the
 * view model. Confirming hands model.act a success text, a lambda that increments the shared tick
 * counter, and a block that calls rest.deleteWebhook with that webhook's id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class FollowedChannelsContent(
    private val hooks: SnapshotStateList<JsonObject>,
    private val guild: Guild,
    private val palette: Palette,
    private val vm: AppViewModel,
    private val tick: MutableState<Int>,
) {

    @Composable
    internal operator fun ColumnScope.invoke() {
        for (h in hooks) {
            // Entries without an id are skipped, because the unfollow action needs the id.
            val id = h.str("id") ?: continue
            val srcGuild = h.obj("source_guild")?.str("name")
            val srcChannel = h.obj("source_channel")?.str("name")?.let { "#$it" }
            // The confirm prompt uses the row label, which falls back to the webhook name.
            val source = listOfNotNull(srcGuild, srcChannel).joinToString(" ")
            // For source guild "Dogs" and channel "news" the label is "Dogs #news"; if neither
            // name is present, it falls back to the webhook name, or to an empty string.
            val label = source.ifBlank { h.str("name").orEmpty() }
            // When channelName yields null for the channel id, the row shows no detail line.
            val here = guild.channelName(h.str("channel_id"))?.let { t("Posts in %s", it) }
            SettingsRow(
                label = label,
                detail = here,
                chevron = false,
                trailing = {
                    Icon(
                        Icons.Filled.Delete,
                        t("Unfollow"),
                        tint = palette.danger,
                        modifier = Modifier
                            .size(32.dp)
                            .clip(CircleShape)
                            .clickable { onUnfollowClick(vm, label, tick, id) }
                            .padding(6.dp)
                    )
                },
                onClick = null,
            )
        }
    }

    /**
     * Nothing is deleted until the user confirms the prompt.
     */
    private fun onUnfollowClick(model: AppViewModel, source: String, state: MutableState<Int>, id: String) {
        model.confirm(
            title = t("Unfollow"),
            message = t("Stop posting %s here?", source),
            confirmLabel = t("Unfollow"),
            onConfirm = {
                model.act(t("Unfollowed"), {
                    // This increment is passed to act separately from the deleteWebhook block
                    // below.
                    state.value++
                }) { model.rest.deleteWebhook(id) }
            },
        )
    }
}
