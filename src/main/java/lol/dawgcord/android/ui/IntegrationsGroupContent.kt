/*
 * Builds the integrations entries of a settings group: Webhooks and Channels Followed rows when
 * canHooks is set, and a Bots and Apps row when canApps is set. One hooks list feeds two rows,
 * split by the "type" field: type 2 counts as a followed channel and any other type counts as a
 * webhook. Each row passes a fixed key to go when clicked.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material.icons.filled.Webhook
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.i18n.t

internal class IntegrationsGroupContent(
    private val canHooks: Boolean,
    private val hooks: SnapshotStateList<JsonObject>,
    private val go: (String) -> Unit,
    private val canApps: Boolean,
    private val apps: SnapshotStateList<JsonObject>
) {
    @Composable
    operator fun invoke(groupScope: ColumnScope) {
        if (canHooks) {
            SettingsRow(
                title = t("Webhooks"),
                desc = t("Automated messages and updates"),
                icon = Icons.Filled.Webhook,
                badge = hooks.count { int_(it, "type") != 2 }.let { if (it > 0) "$it" else null },
                onClick = { go("webhooks") }
            )
            SettingsRow(
                title = t("Channels Followed"),
                desc = t("Announcements from other servers"),
                icon = Icons.Filled.Campaign,
                badge = hooks.count { int_(it, "type") == 2 }.let { if (it > 0) "$it" else null },
                onClick = { go("followed") }
            )
        }
        if (canApps) {
            // The badge is the size of the apps list, and no badge is shown when the list is
            // empty.
            SettingsRow(title = t("Bots and Apps"), desc = t("Apps added to this server"), icon = Icons.Filled.SmartToy, badge = apps.size.let { if (it > 0) "$it" else null }, onClick = { go("apps") })
        }
    }
}
