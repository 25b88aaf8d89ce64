/*
 * Shows the system messages channel selector and one switch for each system channel flag. Tapping
 * the selector only sets picker to "system", and the displayed channel is read from systemChannel.
 * Each switch sends its own edit as soon as it is toggled.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

internal class ServerSettingsOverviewPage3(
    private val guild: Guild,
    private val systemChannel: MutableState<String?>,
    private val picker: MutableState<String?>,
    private val model: AppViewModel,
) {

    @Composable
    operator fun invoke(scope: ColumnScope) {
            // Shows the matching channel's name prefixed with #, or the fallback text when the id
            // is null or matches no channel in the guild.
            SettingsRow(
                t("System Messages Channel"),
                value = guild.channels.firstOrNull { it.id == systemChannel.value }?.name?.let { "#$it" }
                    ?: t("No System Messages"),
                onClick = { picker.value = "system" },
            )
            // System channel flag bits; a set bit suppresses that kind of message
            for ((bit, label) in listOf(
                1 to t("Send a random welcome message when someone joins this server."),
                8 to t("Prompt members to reply to welcome messages with a sticker."),
                2 to t("Send a message when someone boosts this server."),
                4 to t("Send helpful tips for server setup."),
            )) {
                // The switch is on when the bit is clear, because a set bit suppresses that
                // message.
                SwitchRow(
                    label,
                    (guild.systemChannelFlags and bit) == 0,
                    { on ->
                        model.editGuild(guild.id, buildJsonObject {
                            // The new flags are derived from the guild's current value. With flags
                            // 5, turning bit 4 on gives 5 and inv(4) = 1, and turning bit 2 off
                            // gives 5 or 2 = 7.
                            put(
                                "system_channel_flags",
                                if (on)
                                    guild.systemChannelFlags and bit.inv()
                                else
                                    guild.systemChannelFlags or bit
                            )
                        }, null)
                    },
                )
            }
    }
}
