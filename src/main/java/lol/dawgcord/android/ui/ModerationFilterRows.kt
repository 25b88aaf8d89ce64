/*
 * Renders three radio rows for the guild's explicit-content filter, with codes 2, 1 and 0, and
 * marks the row whose code equals the shared filter state. Tapping an unlocked row stores its code
 * in that state and passes a one-key JSON body to ModerationSettingsPageSave. In Community guilds,
 * codes 1 and 0 are locked and show a notice instead of their detail.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

internal class ModerationFilterRows(
    private val guild: Guild,
    private val filter: MutableState<Int>,
    private val vm: AppViewModel,
) {
    @Composable
    fun ColumnScope.content() {
        val options = listOf(
            Triple(2, t("Filter messages from all members"), t("All messages will be filtered for sensitive image-based media.")),
            Triple(1, t("Filter messages from server members without roles"), t("Messages from members without a role will be filtered.")),
            Triple(0, t("Do not filter"), t("No messages will be filtered.")),
        )
        options.forEach { (code, title, detail) ->
            // Community servers must filter messages from all members
            val locked = guild.isCommunity && code != 2
            RadioRow(
                title,
                filter.value == code,
                {
                    // Locked rows still take taps, and this guard turns those taps into no-ops.
                    if (!locked) {
                        filter.value = code
                        ModerationSettingsPageSave(
                            vm,
                            guild,
                            buildJsonObject {
                                // Only this key is sent. For example, the middle row sends
                                // {"explicit_content_filter":1}.
                                put("explicit_content_filter", code)
                            },
                        )
                    }
                },
                if (locked) t("This option is not available for Community Servers.") else detail,
            )
        }
    }
}
