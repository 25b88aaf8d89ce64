/*
 * Builds the moderation buttons for one report, choosing them from the report's status field. An
 * open report offers Resolve and Dismiss. It also offers delete-and-resolve and issue-a-violation
 * when the report data supports them. Any other status offers only Reopen. Every button except the
 * violation one sends a small JSON patch through adminReportUpdate, together with the report id
 * and the reload callback. The violation button only sets the shared violation flag that the
 * caller owns.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

class AdminReportActions(
    private val r: JsonObject,
    private val vm: AppViewModel,
    private val id: String,
    private val reload: () -> Unit,
    private val violation: MutableState<Boolean>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // Only the exact string open counts as open, so resolved, dismissed or an absent status
        // all fall through to the Reopen branch.
        if (str(r, "status") == "open") {
            SettingsRow(t("Resolve"), icon = Icons.Filled.CheckCircle,
                onClick = remember(vm, id, reload) {
                    {
                        vm.confirm(
                            t("Resolve report"),
                            t("Add a note for other staff (optional)."),
                            t("Resolve"),
                            false,
                            "",
                        ) { note ->
                            adminReportUpdate(vm, id, reload, buildJsonObject {
                                put("status", "resolved")
                                // A blank note adds no resolution_note key at all, while a note of
                                // "spam link" would be sent as resolution_note.
                                if (note.isNotBlank()) put("resolution_note", note)
                            })
                        }
                    }
                })
            SettingsRow(t("Dismiss"), icon = Icons.Filled.Cancel,
                onClick = remember(vm, id, reload) {
                    {
                        adminReportUpdate(vm, id, reload, buildJsonObject {
                            put("status", "dismissed")
                        })
                    }
                })
            // Comparing to true means a missing or false message_exists hides the delete option
            // the same way.
            if (bool(r, "message_exists") == true) {
                SettingsRow(t("Delete the message and resolve"), icon = Icons.Filled.Delete,
                    destructive = true,
                    onClick = remember(vm, id, reload) {
                        {
                            adminReportUpdate(vm, id, reload, buildJsonObject {
                                put("status", "resolved")
                                // One patch carries both the resolved status and delete_message,
                                // so they go out in a single update call.
                                put("delete_message", true)
                            })
                        }
                    })
            }
            if (obj(r, "reported_user") != null) {
                SettingsRow(t("Issue a violation"), icon = Icons.Filled.Gavel, destructive = true,
                    onClick = remember { { violation.value = true } })
            }
        } else {
            SettingsRow(t("Reopen"), icon = Icons.Filled.Flag,
                onClick = remember(vm, id, reload) {
                    {
                        adminReportUpdate(vm, id, reload, buildJsonObject {
                            put("status", "open")
                        })
                    }
                })
        }
    }
}
