/*
 * Adds the last sheet actions: a copy-ID action shown only when dev is true, and report and leave
 * actions flagged as danger, shown unless the current user owns the guild.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Flag
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.ServerSheetDangerActions(
    dev: Boolean,
    vm: AppViewModel,
    g: Guild,
    close: () -> Unit,
) {
    // Here the id is copied before the sheet closes, while the other actions close first.
    if (dev) SheetAction(t("Copy Server ID"), Icons.Filled.Badge, {
        vm.copyToClipboard(g.id)
        close()
    })
    // If vm.me is null, ownerId is compared with null. Both actions then appear unless ownerId is
    // also null.
    if (g.ownerId != vm.me?.id) {
        SheetAction(t("Report Server"), Icons.Filled.Flag, {
            close()
            // The report is not sent here. The action only sets vm.reportTarget to a "guild"
            // target carrying this guild id.
            vm.reportTarget = ReportTarget("guild", guildId = g.id)
        }, danger = true)
        SheetAction(t("Leave Server"), Icons.AutoMirrored.Filled.ExitToApp, {
            close()
            // Leaving does not happen directly. vm.leaveGuild is only passed to vm.confirm as the
            // onConfirm callback.
            vm.confirm(t("Leave '%s'", g.name),
                t("Are you sure you want to leave %s? You won't be able to rejoin this server unless you are re-invited.", g.name),
                t("Leave Server"),
                onConfirm = { vm.leaveGuild(g.id) })
        }, danger = true)
    }
}
