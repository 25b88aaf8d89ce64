/*
 * Shows a guild's webhooks page: a header with a New action, a list body, and sheets for creating
 * and inspecting webhooks. All screen state lives in remembered Compose states created in
 * GuildWebhooksPage and passed down as state holders, so the body and the sheet content read and
 * write the same values. A counter keys the loading effect, and bumping it refetches the list.
 * Picking a channel in the creation picker creates a webhook there. A non-null selected hook opens
 * its detail sheet, which has a second channel picker that writes the chosen channel id back into
 * shared state.
 */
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
    // A snapshot state list, so clearing and refilling it inside the effect recomposes the list
    // body.
    val hooks = remember { mutableStateListOf<JsonObject>() }
    // Each value is kept both as a holder and as a delegated local var. The holders go to child
    // composables that must write them, and the vars serve reads and writes here. Incrementing
    // reload restarts the LaunchedEffect below.
    val reloadState = remember { mutableStateOf(0) }; var reload by reloadState; val loadedState = remember { mutableStateOf(false) }; var loaded by loadedState
    val pickerState = remember { mutableStateOf(false) }; var pickerOpen by pickerState; val selectedState = remember { mutableStateOf<JsonObject?>(null) }; var selectedHook by selectedState
    // The draft text, chosen channel id and editor flag are shared with the sheet content;
    // editorOpen alone decides whether the second channel picker is shown.
    val draftState = remember { mutableStateOf("") }; val channelState = remember { mutableStateOf<String?>(null) }; var selectedChannelId by channelState; val editorState = remember { mutableStateOf(false) }; var editorOpen by editorState
    // Only incoming webhooks (type 1) are listed; "loaded" is set even when the request fails.
    LaunchedEffect(reload) { runCatching { vm.rest.guildWebhooks(g.id) }.onSuccess { list ->
        hooks.clear(); hooks += list.filter { int_(it, "type") == 1 } }; loaded = true }
    Page(title = t("Webhooks"), onBack = { vm.nav.pop() }) {
        Row(Modifier.padding(horizontal = 20.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(t("Webhooks"), color = p.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
            Text(t("New"), color = p.brand, fontWeight = FontWeight.SemiBold, modifier = Modifier.clickable { pickerOpen = true }.padding(4.dp))
        }
        GuildWebhooksPageBody(p, hooks, pickerState, loadedState, g, vm, selectedState, draftState, channelState)
    }
    // Opened with no preselected channel. The result lambda closes the picker first, and a null
    // result creates nothing.
    if (pickerOpen) { ChannelPickerSheet(g, null, null, { pickerOpen = false }) {
        pickerOpen = false
        // reload++ is handed to vm.act as the follow-up, so the list refetches after creation. The
        // new webhook's name is fixed.
        if (it != null) vm.act(t("Webhook created"), { reload++ }) { vm.rest.createWebhook(it, "New-DAWGy") }
    } }
    // A hook without an "id" field opens no sheet. Its token may be null and is passed on as is.
    selectedHook?.let { hook ->
        str(hook, "id")?.let { id -> val token = str(hook, "token")
            // The content is built as a function of the sheet scope and invoked with this.
            // Dismissing clears the selection, which removes both the sheet and the editor picker.
            DSheet(onDismiss = { selectedHook = null }) { GuildWebhooksSheetContent(token, vm, id, hook, draftState, g, channelState, editorState, selectedState, reloadState)(this) }
            // Preselects the current channel id. A pick, even null, replaces the shared channel id
            // and closes the picker.
            if (editorOpen) ChannelPickerSheet(g, selectedChannelId, null, { editorOpen = false }) { selectedChannelId = it; editorOpen = false }
        }
    }
}

// Name of the guild channel with this id, if any.
private fun nameFor(g: Guild, channelId: String?): String? = g.channels.firstOrNull { it.id == channelId }?.name

/**
 * Returns the fallback only when name is null; an empty name is kept as is.
 */
private fun nameOr(name: String?, fallback: String): String = name ?: fallback
