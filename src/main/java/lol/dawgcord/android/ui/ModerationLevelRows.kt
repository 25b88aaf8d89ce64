/*
 * Renders five radio rows for the guild's verification level, with codes 0 to 4, and marks the row
 * whose code equals the shared level state. Tapping an unlocked row stores its code there and
 * sends a one-key JSON body through ModerationSettingsPageSave. Community guilds lock only code 0.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

internal class ModerationLevelRows(
    private val guild: Guild,
    private val level: MutableState<Int>,
    private val vm: AppViewModel,
) {
    @Composable
    fun ColumnScope.content() {
        val options = listOf(
            Triple(0, t("None"), t("Unrestricted")),
            Triple(1, t("Low"), t("Must have a verified email on their account.")),
            Triple(2, t("Medium"), t("Must also be registered for longer than 5 minutes.")),
            Triple(3, t("High"), t("Must also be a member of this server for longer than 10 minutes.")),
            Triple(4, t("Highest"), t("Must have a verified phone on their account.")),
        )
        options.forEach { (code, title, detail) ->
            // Community servers can't drop verification to "None"
            val locked = guild.isCommunity && code == 0
            // Selection ignores locking, so a Community guild whose state already holds 0 shows
            // None as selected but cannot be tapped.
            RadioRow(
                title,
                level.value == code,
                {
                    // The guard means a tap on a locked row leaves both the state and the server
                    // untouched.
                    if (!locked) {
                        level.value = code
                        ModerationSettingsPageSave(
                            vm,
                            guild,
                            buildJsonObject {
                                // For example, tapping High sends {"verification_level":3}.
                                put("verification_level", code)
                            },
                        )
                    }
                },
                if (locked) t("This option is not available for Community Servers.") else detail,
            )
        }
    }
}
