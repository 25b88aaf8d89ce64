package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Shield
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.i18n.t

// The account-settings rows: standing (var sheet), add a violation (var
// sheet), the disable toggle (confirm-gated) and log out of all devices.
@Composable
internal fun ColumnScope.AdminUserSettingsRows(
    user: JsonObject,
    vm: AppViewModel,
    id: String,
    reload: () -> Unit,
    standing: Int,
    sheet: MutableState<String?>,
) {
    // A standing with no match in standingOptions shows "All good!".
    SettingsRow(
        label = t("Account Standing"),
        icon = Icons.Filled.Shield,
        value = t(standingOptions.firstOrNull { it.first == standing }?.second ?: "All good!"),
        onClick = { sheet.value = "standing" },
    )
    SettingsRow(
        label = t("Add a violation"),
        icon = Icons.Filled.Gavel,
        onClick = { sheet.value = "violation" },
    )
    // A missing or non-true "disabled" field counts as an enabled account.
    val disabled = user.bool("disabled") == true
    SettingsRow(
        label = if (disabled) t("Enable account") else t("Disable account"),
        icon = Icons.Filled.Block, destructive = !disabled,
        onClick = {
            vm.confirm(
                title = if (disabled) t("Enable account") else t("Disable account"),
                message = if (disabled) t("They will be able to log in again.")
                    else t("They will be logged out and can't log in until you enable the account again."),
                confirmLabel = t("Confirm"), destructive = !disabled,
            ) {
                // The lambda keeps the `disabled` value from when the row was drawn and sends its
                // opposite; `reload` then refreshes `user` so the label and dialog flip.
                vm.adminUserPatch(id, reload, buildJsonObject { put("disabled", !disabled) })
            }
        },
    )
    // Unlike disabling, this runs at once with no confirm dialog.
    SettingsRow(
        label = t("Log out of all devices"), icon = Icons.Filled.Logout,
        onClick = { vm.launch { vm.logOutAllDevices(id, reload) } },
    )
}
