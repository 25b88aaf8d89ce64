/*
 * Adds a destructive logout row with no chevron to a settings column; tapping it only opens a
 * confirmation, and the logout waits for that step.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

@Composable internal fun androidx.compose.foundation.layout.ColumnScope.LogOutRow(vm: AppViewModel) {
    SettingsRow(t("Log Out"), icon = Icons.AutoMirrored.Filled.Logout, destructive = true, chevron = false) {
        // vm.logout is passed as the confirm callback rather than called here, so it runs only
        // through confirm.
        vm.confirm(t("Log Out"), t("Are you sure you want to log out?"), t("Log Out")) { vm.logout() }
    }
}
