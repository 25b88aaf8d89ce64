/*
 * Builds the admin view of one user record: a header with avatar and names, an Account group of
 * key-value rows, a Moderation group of actions, the security section, and then lists of
 * violations and servers. The user object and the standing element are both read as loose JSON, so
 * each field is optional and only shown or used when present. The ban, password and self-service
 * id actions each open a dialog kept in local remembered state. Standing and tag changes are
 * handed off by writing a key into the caller-owned sheet state, and every admin action ends by
 * calling reload.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.AdminUserSection(user: JsonObject?, standing: JsonElement, vm: AppViewModel, id: String, palette: Palette, sheet: MutableState<String?>, reload: () -> Unit) {
            // Show a spinner until the user record has loaded.
            val u = user ?: run {
                Loading()
                return
            }

            Row(
                Modifier.fillMaxWidth().padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val avatar = str(u, "avatar")
                // The avatar URL is built from the CDN base, the user id and the avatar hash, so
                // id "42" with avatar "abc" gives ".../avatars/42/abc.png?size=128". A missing
                // hash passes null, and the name then falls back to "?" when username is also
                // missing.
                Avatar(if (avatar != null) "${vm.endpoints.cdn}/avatars/$id/$avatar.png?size=128" else null, name = str(u, "username") ?: "?", size = 64.dp)
                Spacer(Modifier.width(14.dp))
                Column {
                    // The display name prefers global_name, then username, then an empty string.
                    Text(text = str(u, "global_name") ?: str(u, "username").orEmpty(), color = palette.header, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(text = "@${str(u, "username").orEmpty()}", color = palette.muted, fontSize = 14.sp)
                    Text(id, color = palette.muted, fontSize = 12.sp)
                }
            }

            Group(title = t("Account")) {
                KV(t("Account id"), str(u, "id"))
                KV(t("Username"), str(u, "username"))
                KV(t("Global name"), str(u, "global_name"))
                KV(t("Avatar"), str(u, "avatar"))
                KV(t("Email"), str(u, "email"))
                KV(t("Bio"), str(u, "bio"))
                KV(t("Tag"), str(u, "tag"))
                // Each boolean setting adds a row only when it is explicitly true, so false and
                // absent fields produce no row at all.
                if (bool(u, "disabled") == true) KV(t("Disabled"), "yes")
                if (bool(u, "streamer_mode") == true) KV(t("Streamer mode"), "yes")
                if (bool(u, "leto_enabled") == true) KV(t("Leto enabled"), "yes")
                if (bool(u, "developer_mode") == true) KV(t("Developer mode"), "yes")
                // Pronouns and the content filter level are skipped when they are empty as well as
                // when they are missing.
                if (!str(u, "pronouns").isNullOrEmpty()) KV(t("Pronouns"), str(u, "pronouns"))
                if (int(u, "avatar_decoration_id") != null) KV(t("Avatar decoration"), int(u, "avatar_decoration_id").toString())
                if (!str(u, "content_filter_level").isNullOrEmpty()) KV(t("Content filter"), str(u, "content_filter_level"))
                if (bool(u, "nsfw_allowed") == true) KV(t("NSFW allowed"), "yes")
                if (bool(u, "show_current_game") == true) KV(t("Show current game"), "yes")
                if (bool(u, "protect_client_data") == true) KV(t("Protect client data"), "yes")
                if (bool(u, "hide_flagged_spam_content") == true) KV(t("Hide flagged spam content"), "yes")
                val roles = arr(u, "roles")
                if (!roles.isNullOrEmpty()) {
                    // A role entry may be a plain primitive or an object carrying an id, and
                    // anything else falls back to its index. For example, ["mod", {"id":"7"}, [1]]
                    // renders as "mod, 7, 2". The lambda never returns null, so no entry is
                    // dropped.
                    val names = roles.mapIndexedNotNull { i, el -> (el as? JsonPrimitive)?.contentOrNull ?: ((el as? JsonObject)?.get("id") as? JsonPrimitive)?.contentOrNull ?: i.toString() }
                    KV(t("Roles"), names.joinToString(", "))
                }
                KV(t("Created at"), str(u, "created_at"))
                KV(t("Last updated"), str(u, "last_updated"))
                KV(t("Flags"), int(u, "flags").toString())
            }

            // Standing comes from the standing record, else from the user's own field; 100 when neither has it.
            val state = (standing as? JsonObject)?.let { obj(it, "account_standing") }?.let { int(it, "state") } ?: int(u, "account_standing") ?: 100
            Group(title = t("Moderation")) {
                // Runs an admin call with toast feedback, then reloads the user.
                fun adminAction(block: suspend () -> Unit, after: () -> Unit) = vm.act(null, after) { block() }
                // Each open flag is remembered across recompositions. Each confirm handler clears
                // its flag before starting the call, so the dialog closes at once.
                var openReason by remember { mutableStateOf(false) }
                // One dialog serves both ban and unban. The branch reads the state captured in
                // this composition, the same value that picks the row label below, so state 100
                // bans and state 50 unbans, with the typed text as the reason.
                if (openReason) AdminReasonDialog({ openReason = false }, { text -> openReason = false; adminAction({ if (state >= 100) vm.cmd.adminBan(id, text) else vm.cmd.adminUnban(id, text) }, reload) })
                var openPass by remember { mutableStateOf(false) }
                // The same dialog is reused with a new title and label, and the entered text is
                // sent as the new password rather than as a reason.
                if (openPass) AdminReasonDialog({ openPass = false }, { text -> openPass = false; adminAction({ vm.cmd.adminSetPassword(id, text) }, reload) }, title = t("Set a new password"), reasonLabel = t("New password"))
                var openSelfId by remember { mutableStateOf(false) }
                if (openSelfId) AdminReasonDialog({ openSelfId = false }, { text -> openSelfId = false; adminAction({ vm.cmd.adminSetSelfId(id, text) }, reload) }, title = t("Set a new self-service id"), reasonLabel = t("Self-service id"))
                SettingsRow(title = t("Refresh"), onClick = { reload() })
                // The threshold matches the dialog's branch, so the label shown and the call made
                // always agree.
                if (state >= 100) SettingsRow(title = t("Ban"), onClick = { openReason = true }, destructive = true)
                else SettingsRow(title = t("Unban"), onClick = { openReason = true })
                // Standing and tag are not edited here: the click only stores a sheet key for the
                // owner of the sheet state to act on.
                SettingsRow(title = t("Set account standing"), onClick = { sheet.value = "set_standing" })
                SettingsRow(title = t("Switch password"), onClick = { openPass = true })
                SettingsRow(title = t("Switch self-service id"), onClick = { openSelfId = true })
                SettingsRow(title = t("Set tag"), onClick = { sheet.value = "set_tag" })
            }
            AdminUserSecurity(vm, id, u)

            // Violations are empty when standing is not an object or has no classifications array.
            val violations = (standing as? JsonObject)?.let { arr(it, "classifications") }?.objects() ?: emptyList()
            if (violations.isNotEmpty()) {
                // The group title uses the plural form that fits the count, e.g. "1 violation" or
                // "3 violations".
                Group(title = plural(violations.size, "%d violation", "%d violations")) {
                    violations.forEachIndexed { i, v ->
                        if (i > 0) Separator()
                        Text(str(v, "name").orEmpty(), color = palette.text, fontWeight = FontWeight.SemiBold, fontSize = 15.sp)
                        // The description line is omitted when it is missing or empty.
                        str(v, "description").takeIf { !it.isNullOrEmpty() }?.let { Text(it, color = palette.muted, fontSize = 14.sp) }
                        KV(t("Offending content"), str(v, "content"))
                        KV(t("Flagged"), str(v, "flagged_str"))
                    }
                }
            }
            val guilds = arr(u, "guilds")?.objects() ?: emptyList()
            if (guilds.isNotEmpty()) {
                Group(title = plural(guilds.size, "%d server", "%d servers")) {
                    guilds.forEachIndexed { i, g ->
                        if (i > 0) Separator()
                        // Each server opens its admin page by id.
                        RowTile(onClick = { vm.nav.push(Route.Admin("guild", str(g, "id"))) }, icon = { Avatar(str(g, "icon")?.let { vm.endpoints.guildIcon(str(g, "id").orEmpty(), it, 64) }, name = str(g, "name").orEmpty(), size = 36.dp) }, title = str(g, "name") ?: str(g, "id").orEmpty(), subtitle = str(g, "id").orEmpty(), chevron = true)
                    }
                }
            }
}
