/*
 * Renders one switch in a column that turns the guild's Boost progress bar on or off. The switch
 * reads its state from guild.premiumProgressBar, and each toggle goes straight to
 * savePremiumProgressBar, which asks the view model to edit the guild.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

/**
 * Boost progress bar: single toggle (`premium_progress_bar_enabled`).
 */
internal class OverviewBoostProgressBarContent(
    private val guild: Guild,
    private val vm: AppViewModel,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The change callback is remembered with vm and guild as keys, so the same lambda is
        // reused until either of them changes.
        SwitchRow(
            label = t("Show Boost progress bar"),
            checked = guild.premiumProgressBar,
            onCheckedChange = remember(vm, guild) {
                { on -> savePremiumProgressBar(vm, guild, on) }
            },
        )
    }

    private fun savePremiumProgressBar(vm: AppViewModel, guild: Guild, on: Boolean) {
        vm.editGuild(
            guildId = guild.id,
            body = buildJsonObject {
                // The body carries only this one key, set to the switch's new value.
                put("premium_progress_bar_enabled", on)
            },
        )
    }
}
