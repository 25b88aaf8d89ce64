/*
 * Renders a role editor's icon controls inside a column. The first row shows the current icon and
 * opens the picker. A second row appears only when the role has an icon and can be edited, and it
 * clears the icon.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.RoleEditorIconRow(
    role: Role,
    editable: Boolean,
    pickIcon: () -> Unit,
    vm: AppViewModel,
    guild: Guild,
    palette: Palette,
) {
    // The title switches to "Change Icon" once an icon exists, and onClick stays null whenever the
    // role cannot be edited.
    SettingsRow(
        title = if (role.icon != null) t("Change Icon") else t("Upload Image"),
        trailing = { RoleIconContent(role, palette, vm) },
        onClick = if (editable) pickIcon else null,
    )
    if (role.icon != null && editable) {
        SettingsRow(
            title = t("Remove Icon"),
            destructive = true,
            chevron = false,
            onClick = remember(vm, guild, role) { { vm.setRoleIcon(guild.id, role.id, null) } },
        )
    }
}
