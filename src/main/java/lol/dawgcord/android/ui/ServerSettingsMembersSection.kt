/*
 * Renders up to three rows, each shown on its own condition: Members on the passed-in
 * manageMembers flag, Roles on MANAGE_ROLES and Invites on MANAGE_GUILD, both checked against the
 * bits mask.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t

class ServerSettingsMembersSection(
    private val manageMembers: Boolean,
    private val go: (String) -> Unit,
    private val g: Guild,
    private val bits: Long,
) {
    @Composable
    fun ColumnScope.Content() {
        // Unlike the other rows, this one does not consult bits.
        if (manageMembers) SettingsRow(t("Members"), icon = Icons.Filled.People, onClick = remember(go) { { go("members") } })
        if (hasPermission(bits, Perm.MANAGE_ROLES)) {
            // The count subtracts one role and floors at zero: three roles show "2", and an empty
            // list shows "0" rather than "-1".
            SettingsRow(
                t("Roles"), icon = Icons.Filled.Shield,
                value = (g.roles.size - 1).coerceAtLeast(0).toString(),
                onClick = remember(go) { { go("roles") } },
            )
        }
        if (hasPermission(bits, Perm.MANAGE_GUILD)) SettingsRow(t("Invites"), icon = Icons.Filled.Link, onClick = remember(go) { { go("invites") } })
    }
}
