package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun GuildWebhooksPage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    val hooks = remember { mutableStateListOf<JsonObject>() }
    // Bumping "reload" restarts the fetch below. "loaded" is never reset, so the spinner only
    // shows before the first fetch; later reloads keep the old list until the new one arrives.
    var reload by remember { mutableStateOf(0) }; var loaded by remember { mutableStateOf(false) }
    var pickerOpen by remember { mutableStateOf(false) }; var selectedHook by remember { mutableStateOf<JsonObject?>(null) }
    var draftName by remember { mutableStateOf("") }; var selectedChannelId by remember { mutableStateOf<String?>(null) }; var editorOpen by remember { mutableStateOf(false) }
    // Only incoming webhooks (type 1) are listed; "loaded" is set even when the request fails.
    LaunchedEffect(reload) { runCatching { vm.rest.guildWebhooks(g.id) }.onSuccess { list ->
        hooks.clear(); hooks += list.filter { int_(it, "type") == 1 } }; loaded = true }
    Page(title = t("Webhooks"), onBack = { vm.nav.pop() }, scroll = false) {
        Row(Modifier.padding(horizontal = 20.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(t("Webhooks"), color = p.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(t("New"), color = p.brand, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { pickerOpen = true }.padding(4.dp))
        }
        if (!loaded) Centered { CircularProgressIndicator(color = p.brand) }
        else if (hooks.isEmpty()) CenterNote(t("No webhooks"))
        else LazyColumn {
            // Keys prefer "id", then "url". Rows missing "id" or "token" render nothing.
            items(hooks, key = { str(it, "id") ?: str(it, "url") ?: "" }) { hook ->
                val id = str(hook, "id") ?: return@items; val token = str(hook, "token") ?: return@items
                RowItem(title = str(hook, "name") ?: "webhook", subtitle = "#" + nameOr(nameFor(g, str(hook, "channel_id")), "channel"),
                    accent = p.brand) { selectedHook = hook; draftName = str(hook, "name") ?: ""; selectedChannelId = str(hook, "channel_id") }
            }
        }
    }
    // Opens with no preselected channel. A null pick only closes the sheet; any other pick creates
    // a webhook there with a fixed name, then reloads.
    if (pickerOpen) { ChannelPickerSheet(g, null, null, { pickerOpen = false }) {
        pickerOpen = false
        if (it != null) vm.act(t("Webhook created"), { reload++ }) { vm.rest.createWebhook(it, "New-DAWGy") }
    } }
    selectedHook?.let { hook ->
        str(hook, "id")?.let { id -> val token = str(hook, "token")
            DSheet(onDismiss = { selectedHook = null }) { Column(Modifier.padding(22.dp)) {
                Text(str(hook, "name") ?: t("Webhooks"), color = DC.p.text, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // Names are cut to 80 characters as they are typed.
                Spacer(Modifier.height(14.dp)); StyledInput(draftName, { draftName = it.take(80) }, hint = t("Webhooks"))
                Spacer(Modifier.height(10.dp)); ListRow(t("Webhooks"), "#" + nameOr(nameFor(g, selectedChannelId), "channel"), accent = DC.p.brand) { editorOpen = true }
                // After a delete or a save succeeds, the sheet closes and the list is fetched
                // again.
                Spacer(Modifier.height(14.dp)); Row { IconButton({ vm.act(t("Webhook removed"), { selectedHook = null; reload++ }) { vm.rest.deleteWebhook(id) } }) { Icon(Icons.Default.Delete, contentDescription = t("Remove")) }
                    // A blank draft keeps the current name. "channel_id" is sent even when it is
                    // null.
                    Spacer(Modifier.weight(1f)); TextButton({ vm.act(t("Saved"), { selectedHook = null; reload++ }) { vm.rest.editWebhook(id, buildJsonObject { put("name", draftName.ifBlank { str(hook, "name") ?: "" }); put("channel_id", selectedChannelId) }) } }) { Text(t("Save Changes"), color = DC.p.brand, fontWeight = FontWeight.SemiBold) } }
            } }
            // The channel picker sits inside the hook sheet, so it only shows while a hook is
            // selected.
            if (editorOpen) ChannelPickerSheet(g, selectedChannelId, null, { editorOpen = false }) { selectedChannelId = it; editorOpen = false }
        }
    }
}

// Name of the guild channel with this id, if any.
private fun nameFor(g: Guild, channelId: String?): String? = g.channels.firstOrNull { it.id == channelId }?.name

private fun nameOr(name: String?, fallback: String): String = name ?: fallback
