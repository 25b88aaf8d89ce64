/*
 * Shows the guild's safety alerts channel name, falling back to None when the lookup returns null,
 * and on tap sets the shared picking state to the safety_alerts_channel_id key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.CommunitySafetyChannelRow(
    guild: Guild,
    picking: MutableState<String?>,
) {
    SettingsRow(
        t("Safety Notifications Channel"),
        value = guild.channelName(guild.safetyAlertsChannelId) ?: t("None")
    ) { picking.value = "safety_alerts_channel_id" }
}
