/*
 * Builds the main server settings page for one guild: a header with icon, name and optional member
 * count, then groups of settings, most of them shown only when the viewer's permission bits allow.
 * The bits are read once from the view model, and every gate tests that same value through the
 * local has helper. A single navigation callback opens a settings sub-page by key, and the same
 * callback is passed to each section. The back action pops the navigation stack.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

// ---------------------------------------------------------------------------
// Main server settings: guild header + setting groups gated by the viewer's permissions
// ---------------------------------------------------------------------------

@Composable
internal fun ServerSettingsMain(vm: AppViewModel, g: Guild) {
    val C = DC.p
    // Reading the bits once keeps every group's gate in one composition consistent with the
    // others.
    val bits = vm.guildPerms(g.id)
    fun has(p: Long) = Perm.has(bits, p)
    // Keyed on vm and g, so the lambda stays the same object across recompositions. go(sub) pushes
    // Route.ServerSettings(g.id, sub).
    val go = remember(vm, g) { { sub: String -> vm.nav.push(Route.ServerSettings(g.id, sub)) } }
    // Ownership gates only the Danger Zone and is checked apart from the permission bits.
    val owner = vm.isOwner(g.id)
    Page(g.name, { vm.nav.pop() }, t("Server Settings")) {
        Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            GuildIcon(vm, g, 64.dp)
            Spacer(Modifier.width(14.dp))
            Column {
                Text(g.name, color = C.header, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // A null memberCount hides the line. plural formats the count, such as "1 Member"
                // or "5 Members".
                g.memberCount?.let { Text(plural(it, "%d Member", "%d Members"), color = C.muted, fontSize = 13.sp) }
            }
        }
        // This group has no permission gate, though its rows receive the same bits.
        Group(title = t("Settings")) {
            ServerSettingsMainRows(go, g, vm, bits)
        }
        // peopleAny is also handed to the members section, so the People group can appear on the 32L bit
        // alone while peopleAny stays false and that content can tell the two cases apart.
        val peopleAny = has(Perm.KICK_MEMBERS) || has(Perm.BAN_MEMBERS) || has(Perm.MODERATE_MEMBERS) || has(Perm.MANAGE_ROLES) || has(Perm.MANAGE_NICKNAMES)
        if (peopleAny || has(Perm.MANAGE_ROLES) || has(Perm.MANAGE_GUILD)) {
            Group(title = t("People")) { with(ServerSettingsMembersSection(peopleAny, go, g, bits)) { Content() } }
        }
        // Any one of the three permissions is enough to show this group.
        if (has(Perm.MANAGE_GUILD) || has(Perm.VIEW_AUDIT_LOG) || has(Perm.BAN_MEMBERS)) {
            Group(title = t("Moderation")) { with(ServerSettingsModerationSection(go, bits)) { Content() } }
        }
        // Both the guild's community flag and MANAGE_GUILD are required.
        if (g.isCommunity && has(Perm.MANAGE_GUILD)) {
            Group(title = t("Community")) { with(ServerSettingsCommunitySection(go)) { Content() } }
        }
        if (owner) {
            Group(title = t("Danger Zone")) { with(ServerSettingsDangerSection(go, vm, g)) { Content() } }
        }
    }
}
