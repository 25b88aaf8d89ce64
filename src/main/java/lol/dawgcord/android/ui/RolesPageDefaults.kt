/*
 * Adds the Default Permissions entry to a roles page. The entry opens the server settings route
 * for the guild's @everyone defaults.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
internal fun ColumnScope.RolesPageDefaults(vm: AppViewModel, guild: Guild) {
    SettingsRow(
        title = t("Default Permissions"),
        icon = Icons.Filled.People,
        subtitle = t("@everyone \u00b7 applies to all server members"),
        onClick = remember(vm, guild) {
            { vm.nav.push(Route.ServerSettings(guild.id, "role", guild.id)) }
        },
    )
}
