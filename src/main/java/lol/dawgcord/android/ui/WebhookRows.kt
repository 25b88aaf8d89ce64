/*
 * Lays out webhook settings rows in a column from a snapshot list, so adding or removing hooks
 * recomposes the rows; each row's trailing part gets the hook, its token, the model and the shared
 * tick state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Webhook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// One settings row per webhook; hooks without an id are skipped.
class WebhookRows(
    private val hooks: SnapshotStateList<JsonObject>,
    private val palette: Palette,
    private val model: AppViewModel,
    private val tickState: MutableState<Int>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope): Unit = with(scope) {
        for (hook in hooks) {
            val id = str(hook, "id") ?: continue
            // The token may be null and is passed on as is to WebhookRow.
            val token = str(hook, "token")
            // A missing name falls back to a translated "Webhook" label.
            val name = str(hook, "name") ?: t("Webhook")
            // The row itself shows no chevron and takes no clicks.
            SettingsRow(
                name,
                icon = Icons.Filled.Webhook,
                chevron = false,
                trailing = { WebhookRow(token, palette, model, id, hook, tickState) },
                onClick = null,
            )
        }
    }
}
