/*
 * Shows a guild's webhook settings and wraps the REST calls that create, edit and delete webhooks.
 * The caller owns all state. The page body shows a loader until loaded is true, then one row per
 * hook. Tapping a row copies that hook into editing, name and channel. editWebhookFromForm later
 * reads name and channel to build its request. The channel row only sets picking to true.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
fun ColumnScope.GuildWebhooksPageBody(
    palette: Palette,
    hooks: SnapshotStateList<JsonObject>,
    newIn: MutableState<Boolean>,
    loaded: MutableState<Boolean>,
    guild: Guild,
    vm: AppViewModel,
    editing: MutableState<JsonObject?>,
    name: MutableState<String>,
    channel: MutableState<String?>
) {
    Text(
        t("Webhooks are an easy way to get automated messages and data updates sent to a text channel in the server."),
        color = palette.muted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 8.dp)
    )

    Group {
        with(NewWebhookRow(newIn)) { invoke() }
    }

    // When loading has finished but hooks is empty, only the new-webhook group is shown and no
    // list group is drawn.
    if (!loaded.value) {
        Loading()
    } else if (hooks.isNotEmpty()) {
        Group {
            for (hook in hooks) {
                // The subtitle joins the channel name and a "Created by" line with " · ", dropping
                // whichever is null. For example, channel "general" with no user gives just
                // "general". The creator uses global_name and falls back to username.
                SettingsRow(
                    title = str(hook, "name") ?: t("Webhook"),
                    subtitle = listOfNotNull(
                        guild.channelName(str(hook, "channel_id")),
                        obj(hook, "user")?.let { u ->
                            str(u, "global_name") ?: str(u, "username")
                        }?.let { creator -> t("Created by %s", creator) }
                    ).joinToString(" · "),
                    trailing = { WebhookAvatarContent(hook, vm)() },
                    onClick = remember(hook) {{
                        // Start editing this webhook
                        editing.value = hook
                        // A hook without a name fills the field with an empty string. channel_id
                        // may remain null.
                        name.value = str(hook, "name") ?: ""
                        channel.value = str(hook, "channel_id")
                    }}
                )
            }
        }
    }
}

@Composable
fun ColumnScope.WebhookChannelRow(
    guild: Guild,
    channel: MutableState<String?>,
    picking: MutableState<Boolean>
) {
    SettingsRow(
        title = t("Channel"),
        value = guild.channelName(channel.value) ?: "",
        onClick = remember {{ picking.value = true }}
    )
}

suspend fun createWebhookFromPick(vm: AppViewModel, picked: String) {
    // The webhook is created in the picked channel with a translated default name.
    vm.rest.createWebhook(picked, t("Captain Hook"))
}

suspend fun editWebhookFromForm(
    vm: AppViewModel,
    id: String,
    name: MutableState<String>,
    channel: MutableState<String?>
) {
    vm.rest.editWebhook(id, buildJsonObject {
        // The name is trimmed before sending, and channel_id is omitted rather than sent as null
        // when no channel is chosen.
        put("name", name.value.trim())
        channel.value?.let { put("channel_id", it) }
    })
}

suspend fun deleteWebhookById(vm: AppViewModel, id: String) {
    vm.rest.deleteWebhook(id)
}
