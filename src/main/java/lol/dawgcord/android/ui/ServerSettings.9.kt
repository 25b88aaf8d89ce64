/*
 * Lists the guild members who hold one role, sorted by their name in that guild. When canManage is
 * true, it also lets the user take the role from a listed member or open a picker to grant it to
 * more members. Rows are read from the model's guildMembers map, and loadMembers is launched to
 * fill it. Removing and granting both go through giveRole, with false or true as the flag, and the
 * local picking flag shows or hides the picker sheet.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun RoleMembers(model: AppViewModel, guild: Guild, role: Role, canManage: Boolean) {
    val p = DC.p
    // Keyed on guild.id, so the load runs again only when a different guild is shown, not on every
    // recomposition.
    androidx.compose.runtime.LaunchedEffect(guild.id) { loadMembers(model, guild.id) }
    // A guild with no entry yet yields an empty list. Names are lowercased before sorting, so
    // "bob" sorts ahead of "Carl".
    val members = (model.guildMembers[guild.id] ?: emptyMap<String, Member>()).values
        .filter { role.id in it.roles }.sortedBy { model.nameIn(guild.id, it.userId).lowercase() }
    var picking by remember { mutableStateOf(false) }
    if (canManage) {
        DButton(t("Add Members"), { picking = true }, Modifier.fillMaxWidth().padding(vertical = 8.dp), icon = Icons.Filled.Add)
    }
    if (members.isEmpty()) EmptyState(t("No members have this role"), icon = Icons.Filled.People)
    Group {
        members.forEachIndexed { i, m ->
            Row(Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
                Avatar(model.avatarIn(guild.id, m.userId), model.nameIn(guild.id, m.userId), 32.dp)
                Column(Modifier.weight(1f).padding(horizontal = 10.dp)) {
                    val shape = RoundedCornerShape(1.dp)
                    // Tapping the name sets openUserId; the clip bounds the click's press
                    // highlight to the text.
                    Text(model.nameIn(guild.id, m.userId), color = p.text, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, modifier = Modifier.clip(shape).clickable { model.openUserId = m.userId })
                }
                if (canManage) {
                    DTextButton(t("Remove"), { model.giveRole(guild.id, m.userId, role.id, false) }, destructive = true, height = 32.dp)
                    Spacer(Modifier.width(8.dp))
                }
            }
            // Dividers go only between rows: with three members, indices 0 and 1 get one and index
            // 2 does not.
            if (i < members.lastIndex) HairlineDivider(start = 54.dp)
        }
    }
    if (picking) {
        // The user ids already listed are handed to the picker, and each uid it returns is granted
        // the role.
        val existing = members.map { it.userId }.toSet()
        MemberPickerSheet(model, guild, existing, onDismiss = { picking = false }) { uid -> model.giveRole(guild.id, uid, role.id, true) }
    }
}
