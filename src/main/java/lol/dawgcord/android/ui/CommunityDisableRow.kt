/*
 * Shows a danger-styled settings row which, once the user accepts a confirm dialog, saves the
 * guild with its community-only features stripped and then pops the navigation stack. Only the
 * features list is sent in the edit body.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.CommunityDisableRow(
    vm: AppViewModel,
    guild: Guild,
) {
    SettingsRow(
        t("Disable Community"),
        danger = true,
        chevron = false
    ) {
        vm.confirm(
            t("Disable Community"),
            t("This will remove specific features for Community Servers, like Server Discovery and Server Insights."),
            t("Disable")
        ) { _ ->
            // Drop the community-only features and leave the page once the guild is saved
            val features = guild.features
                .filter { it !in setOf("COMMUNITY", "DISCOVERABLE", "NEWS") }
                .map { JsonPrimitive(it) }
            // For example, features COMMUNITY, NEWS and BANNER reduce to a body of just BANNER,
            // and features outside the three listed pass through in their original order.
            vm.editGuild(guild.id, buildJsonObject {
                put("features", JsonArray(features))
            }) { vm.nav.pop() }
        }
    }
}
