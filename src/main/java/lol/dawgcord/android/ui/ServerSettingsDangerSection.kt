/*
 * Renders two danger-styled settings rows: one sends "transfer" to the navigation callback, the
 * other opens a view-model confirmation whose typed answer decides between deleting the guild and
 * popping its settings routes, or showing a toast.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

class ServerSettingsDangerSection(
    private val go: (String) -> Unit,
    private val vm: AppViewModel,
    private val g: Guild,
) {
    @Composable
    fun ColumnScope.Content() {
        SettingsRow(t("Transfer Ownership"), icon = Icons.Filled.SwapHoriz, danger = true, onClick = remember(go) { { go("transfer") } })
        // The lambda is keyed on vm and g, so it is rebuilt when the guild changes and the name
        // comparison uses the current guild; both sides are trimmed, so " Lobby " matches "Lobby".
        SettingsRow(
            t("Delete Server"), icon = Icons.Filled.Delete, danger = true,
            onClick = remember(vm, g) {
                {
                    // Deletion only goes ahead when the typed text matches the server name.
                    vm.confirm(
                        title = t("Delete '%s'", g.name),
                        body = t("Are you sure you want to delete %s? This action cannot be undone.", g.name),
                        confirmLabel = t("Delete Server"),
                        requireTypeMatch = t("Enter server name"),
                    ) { typed ->
                        if (typed.trim() == g.name.trim()) {
                            vm.deleteGuild(g.id)
                            // Pops routes while they are ServerSettings screens for this guild's
                            // id, after the delete request has been issued.
                            vm.nav.popWhile { it is Route.ServerSettings && it.guildId == g.id }
                        } else {
                            vm.setToast(t("You didn't enter the server name correctly"))
                        }
                    }
                }
            },
        )
    }
}
