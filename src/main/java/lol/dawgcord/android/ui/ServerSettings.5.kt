/*
 * Builds a bottom sheet for creating a guild role from a name, a color and one of four permission
 * presets. The Create button maps the chosen preset index to a Perm level and passes everything to
 * model.createRole. When that call reports back, the sheet stops loading and closes. If a role
 * came back, the app navigates to that role's settings page.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun RoleCreateSheet(model: AppViewModel, guild: Guild, onDismiss: () -> Unit) {
    val c = DC.p
    var name by remember { mutableStateOf("") }
    // The preset starts at 1, the Member row. Its index must match the label order in
    // RoleCreateSheetPermissions, because the Create handler maps 0 to 3 onto Perm levels in that
    // same order.
    var preset by remember { mutableStateOf(1) }
    var color by remember { mutableStateOf(0x99AAB5) }
    // busy drives the button's loading state. It is set on click and cleared only inside the
    // createRole callback.
    var busy by remember { mutableStateOf(false) }
    DSheet(onDismiss) {
        Column(Modifier.padding(16.dp)) {
            Text(t("Create Role"), color = c.header, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            DTextField(name, { name = it }, label = t("Role Name"), placeholder = t("new role"), maxLength = 100)
            Spacer(Modifier.height(12.dp))
            Text(t("Role Color"), color = c.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(8.dp))
            RoleColorRow(color) { color = it }
            Group(null, t("Set up permissions"), t("You can fine-tune permissions after creating the role.")) {
                RoleCreateSheetPermissions(preset) { preset = it }
            }
            Spacer(Modifier.height(16.dp))
            // Any index above 2 falls through to MANAGER, so preset 3 gives Perm.MANAGER.
            DButton(t("Create"), onClick = {
                busy = true
                val level = when (preset) { 0 -> Perm.COSMETIC; 1 -> Perm.MEMBER; 2 -> Perm.MODERATOR; else -> Perm.MANAGER }
                model.createRole(guild.id, name, level, color) {
                    busy = false
                    onDismiss()
                    // A null result skips navigation. Otherwise the role page is pushed after the
                    // sheet has been dismissed.
                    it?.let { r -> model.nav.push(Route.ServerSettings(guild.id, "role", r.id)) }
                }
            }, Modifier.fillMaxWidth(), loading = busy)
        }
    }
}

// The permission presets a new role can start from, as radio rows (index = preset).
@Composable
private fun RoleCreateSheetPermissions(preset: Int, onSelect: (Int) -> Unit) =
    listOf(t("Cosmetic"), t("Member"), t("Moderator"), t("Manager")).forEachIndexed { i, label ->
        RadioRow(label, preset == i, { onSelect(i) })
    }
