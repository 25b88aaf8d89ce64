/*
 * Draws the two destructive guild rows. Transfer only sets a flag that the caller owns, so whoever
 * holds that state shows the transfer flow. Delete asks for confirmation first, then sends the
 * admin delete request for this guild id.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

// The destructive guild rows (transfer ownership / delete server).
@Composable
internal fun AdminGuildActionRows(
    vm: AppViewModel,
    g: JsonObject,
    id: String,
    transfer: MutableState<Boolean>,
) {
    SettingsRow(
        t("Transfer ownership"), icon = Icons.Filled.SwapHoriz,
        onClick = { transfer.value = true },
    )
    SettingsRow(
        t("Delete server"), icon = Icons.Filled.Delete, danger = true,
        onClick = {
            val gName = str(g, "name") ?: ""
            confirm(
                vm, t("Delete '%s'", gName),
                t("This deletes the server for everyone. It can't be undone."),
                t("Delete"),
            ) {
                vm.launch {
                    // Any exception from the request lands in onFailure and becomes a toast
                    // instead of escaping the launched block.
                    runCatching {
                        vm.rest.adminDelete("/guilds/$id")
                    }.onSuccess {
                        vm.setToast(t("Server deleted"))
                        // Pops back only after a successful delete, since this page's guild no
                        // longer exists.
                        vm.nav.pop()
                    }.onFailure { vm.setToast(errorText(it)) }
                }
            }
        },
    )
}
