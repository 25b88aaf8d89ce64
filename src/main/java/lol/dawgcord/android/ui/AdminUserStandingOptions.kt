/*
 * Offers each entry of standingSteps as a radio row with the user's current standing selected, and
 * on a pick closes the sheet and patches account_standing.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.AdminUserStandingOptions(state: Int, vm: AppViewModel, id: String, reload: () -> Unit, reloadStanding: () -> Unit, sheet: MutableState<String?>) {
            for ((value, label) in standingSteps) {
                // The sheet closes first. reload runs when the patch call reports back, but
                // reloadStanding is called straight after the patch is sent, without waiting for
                // it.
                RadioRow(label = t(label), selected = state == value, onClick = {
                    sheet.value = null
                    vm.cmd.adminUserPatchJson(id, buildJsonObject { put("account_standing", value) }) { _, _ -> reload() }
                    reloadStanding()
                })
            }
}
