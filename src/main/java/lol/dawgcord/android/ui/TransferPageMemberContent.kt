/*
 * Shows the transfer target area, chosen by whether the shared target id is set. An empty target
 * gives a "Choose a member" row, and a set one shows that member with a "Change" link. Both paths
 * only set the picking flag to true; reading that flag and writing the target are not done here.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class TransferPageMemberContent(
    private val vm: AppViewModel,
    private val guild: Guild,
    private val target: MutableState<String?>,
    private val picking: MutableState<Boolean>,
    private val palette: Palette,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        val id = target.value
        if (id == null) {
            // No target: single tappable row to pick.
            SettingsRow(
                label = t("Choose a member"),
                icon = Icons.Filled.People,
                onClick = { picking.value = true },
            )
        } else {
            // The guild id scopes which member entry is shown for this user id.
            MemberItem(
                vm = vm,
                userId = id,
                guildId = guild.id,
                trailing = { TransferPageChangeLink(palette, picking)() },
            )
        }
    }
}
