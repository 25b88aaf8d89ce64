/*
 * Offers a fixed list of user tags as radio rows and, on a pick, closes the sheet and patches the
 * tag before reloading the user.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.str

@Composable
internal fun ColumnScope.AdminUserTagOptions(user: JsonObject?, vm: AppViewModel, id: String, reload: () -> Unit, sheet: MutableState<String?>) {
            for (tag in listOf("none", "verified_bot", "ai", "verified_ai", "official", "system")) {
                // A row is selected only when the user's tag string equals it, so a null user
                // leaves every row, "none" included, unselected.
                RadioRow(label = tag, selected = user?.let { str(it, "tag") } == tag, onClick = {
                    sheet.value = null
                    vm.cmd.adminUserPatchJson(id, buildJsonObject { put("tag", tag) }) { _, _ -> reload() }
                })
            }
}
