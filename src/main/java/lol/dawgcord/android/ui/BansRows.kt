/*
 * Lists the given bans as rows showing the avatar, the display name and either the ban reason or
 * the user's handle. Tapping a row opens a destructive confirmation through vm.confirm, and
 * confirming calls vm.unban with the guild id and the banned user's id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.BansRows(
    shown: List<lol.dawgcord.android.data.Ban>,
    vm: AppViewModel,
    g: Guild,
    tick: MutableState<Int>
) {
    for (ban in shown) {
            SettingsRow(
                title = ban.user.displayName,
                value = ban.reason?.let { t("Reason: %s", it) } ?: ban.user.handle,
                leading = {
                    Avatar(
                        url = vm.endpoints.avatar(ban.user, 64),
                        name = ban.user.displayName,
                        size = 36.dp
                    )
                },
                onClick = {
                    vm.confirm(
                        title = ban.user.displayName,
                        message = ban.reason?.let { t("Reason: %s", it) } ?: t("No reason given."),
                        action = t("Revoke Ban"),
                        destructive = true,
                        onConfirm = {
                            vm.unban(g.id, ban.user.id) {
                                // When unban invokes its callback, tick is bumped in the
                                // caller-owned state, so code that reads tick sees a new value,
                                // for example 3 becoming 4.
                                tick.value = tick.value + 1
                            }
                        }
                    )
                }
            )
    }
}
