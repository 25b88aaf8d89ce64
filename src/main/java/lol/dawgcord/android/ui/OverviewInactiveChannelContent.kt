/*
 * Shows two summary rows for the inactive-channel settings, built from the shared afkChannel and
 * afkTimeout states. Tapping a row sets picker to "afk" or "timeout" to request the matching
 * picker.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

/** Inactive channel + timeout pickers */
internal class OverviewInactiveChannelContent(
    private val guild: Guild,
    private val afkChannel: MutableState<String?>,
    private val picker: MutableState<String?>,
    private val afkTimeout: MutableState<Int>,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The name is looked up by id in guild.channels. A null id, an id with no match, or a
        // channel with a null name all fall back to the "No Inactive Channel" text.
        SettingsRow(
            t("Inactive Channel"),
            value = guild.channels
                .firstOrNull { it.id == afkChannel.value }?.name
                ?: t("No Inactive Channel"),
            onClick = remember { { picker.value = "afk" } },
        )
        // The timeout is shown through expiryLabel. The click lambdas are remembered without keys,
        // so each one keeps the picker state it captured first.
        SettingsRow(
            t("Inactive Timeout"),
            value = expiryLabel(afkTimeout.value),
            onClick = remember { { picker.value = "timeout" } },
        )
    }
}
