/*
 * Renders a guild's template settings page. Static text lists what a template copies and what it
 * leaves out, and a form edits the template's title and description. A LaunchedEffect keyed on a
 * version counter fetches the guild's template list and keeps only the first entry. Until that
 * fetch finishes, a loading indicator replaces the form. With no template, one button creates it;
 * otherwise the page shows its link and offers sync, save and delete, each passing vm.act a lambda
 * that increments the counter so the template is fetched again.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun TemplatePage(vm: AppViewModel, g: Guild) {
    val p = DC.p
    // A null tpl selects the Generate branch below. It starts null and stays unchanged when a
    // fetch fails.
    var tpl by remember { mutableStateOf<JsonObject?>(null) }
    var loaded by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    var desc by remember { mutableStateOf("") }
    var version by remember { mutableStateOf(0) }
    // Bumping version after an action reloads the guild's template.
    LaunchedEffect(version) {
        // runCatching swallows request errors, so a failed fetch leaves tpl, name and desc as they
        // were while loaded still becomes true. Each successful refetch overwrites any unsaved
        // edits in the two fields.
        runCatching { vm.rest.getList("/guilds/${g.id}/templates") }.onSuccess {
            tpl = it.firstOrNull()
            // With no template, the title is prefilled with the guild's name and the description
            // starts empty.
            name = tpl?.str("name") ?: g.name
            desc = tpl?.str("description") ?: ""
        }
        loaded = true
    }
    Page(title = t("Server Template"), onBack = { vm.nav.pop() }) {
        Text(t("A server template is an easy way to share your server setup and help anyone create a server instantly. When someone uses your template link, they create a new server pre-filled with the same channels, roles, permissions and settings as yours."), color = p.muted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 8.dp))
        Group(title = t("Templates will copy")) {
            Row { VoiceChannelEffectSendIcon(); Text(t("Server layout (channels, channel settings, etc.)"), color = DC.p.text, fontSize = 14.sp) }
            Separator()
            Row { HowToRegIcon(); Text(t("Server permissions and role settings"), color = DC.p.text, fontSize = 14.sp) }
        }
        Group(title = t("Templates will not copy")) {
            Row { BlockIcon(); Text(t("Anything related to the community"), color = DC.p.text, fontSize = 14.sp) }
            Separator()
            Row { BlockIcon(); Text(t("Privacy settings"), color = DC.p.text, fontSize = 14.sp) }
            Separator()
            Row { BlockIcon(); Text(t("Invites"), color = DC.p.text, fontSize = 14.sp) }
        }
        // Returning early hides the form and buttons only until the first fetch ends; loaded is
        // never reset, so later refetches keep the form visible.
        if (!loaded) { Loading(); return@Page }
        Spacer(Modifier.height(12.dp))
        DTextField(value = name, onChange = { name = it }, label = t("Template Title"), max = 100)
        Spacer(Modifier.height(10.dp))
        DTextField(value = desc, onChange = { desc = it }, label = t("Template Description"), placeholder = t("What can people do in this server?"), singleLine = false, minLines = 3, max = 120)
        Spacer(Modifier.height(12.dp))
        // Copying tpl into a local val lets Kotlin smart-cast it to non-null in the else branch.
        val last = tpl
        if (last == null) {
            DButton(t("Generate Template"), {
                vm.act(t("Template created"), { version++ }) { vm.rest.post("/guilds/${g.id}/templates", JsonObject(mapOf("name" to JsonPrimitive(name), "description" to JsonPrimitive(desc)))) }
            }, modifier = Modifier.fillMaxWidth(), enabled = name.isNotBlank())
        } else {
            // A missing code becomes an empty string, so the link then ends in "/template/" and
            // the request paths end in "templates/".
            val code = last.str("code") ?: ""
            val link = vm.endpoints.web + "/template/" + code
            Group(title = t("Template Link")) {
                LinkSettingsRow(link = link, palette = p, vm = vm)
            }
            // Comparing with true means a missing or null is_dirty flag hides the warning.
            if (last.bool("is_dirty") == true) Text(t("You have unsynced changes. Update the channels, roles and permissions in your template by syncing."), color = p.warning, fontSize = 13.sp, modifier = Modifier.padding(vertical = 6.dp))
            Spacer(Modifier.height(8.dp))
            // Sync sends a PUT with an empty JSON object to the template's code path.
            DButton(t("Sync Template"), { vm.act(t("Template synced"), { version++ }) { vm.rest.put("/guilds/${g.id}/templates/$code", JsonObject(emptyMap())) } }, modifier = Modifier.fillMaxWidth(), icon = Icons.Filled.Sync)
            Spacer(Modifier.height(8.dp))
            // Save PATCHes the current title and description. Like Generate, it stays disabled
            // while the title is blank.
            DButton(t("Save"), { vm.act(t("Changes saved"), { version++ }) { vm.rest.patch("/guilds/${g.id}/templates/$code", JsonObject(mapOf("name" to JsonPrimitive(name), "description" to JsonPrimitive(desc)))) } }, modifier = Modifier.fillMaxWidth(), kind = ButtonKind.SECONDARY, enabled = name.isNotBlank())
            Spacer(Modifier.height(8.dp))
            DButton(t("Delete Template"), {
                // Deletion runs only from the confirm dialog's action. The refetch after version++
                // then decides whether the Generate branch appears again.
                vm.confirm(t("Delete Template"), t("The template link stops working. Servers made from it stay."), t("Delete")) { vm.act(t("Template deleted"), { version++ }) { vm.rest.delete("/guilds/${g.id}/templates/$code") } }
            }, modifier = Modifier.fillMaxWidth(), kind = ButtonKind.DANGER)
        }
    }
}
