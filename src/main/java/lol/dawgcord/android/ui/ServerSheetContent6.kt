/*
 * Adds a sheet action that closes the sheet and opens the EditProfile route for this guild. It
 * also adds two switches for settings in this guild.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
fun ColumnScope.ServerSheetProfileActions(
    close: () -> Unit,
    vm: AppViewModel,
    g: Guild,
    notify: NotifySettings?,
) {
    SheetAction(t("Edit Per-server Profile"), Icons.Filled.Person, {
        close()
        vm.nav.push(Route.EditProfile(g.id))
    })
    // A null notify shows the switch as off. Toggling it sends vm.updateNotify a JSON object
    // holding only the hide_muted_channels key with the new value, for this guild id.
    SwitchRow(t("Hide Muted Channels"), notify?.hideMuted == true, { v ->
        vm.updateNotify(g.id, buildJsonObject { put("hide_muted_channels", v) })
    })
    // The state is read through dmsAllowedIn and written through setDmsAllowedIn, both keyed by
    // the guild id.
    SwitchRow(
        t("Allow Direct Messages"),
        dmsAllowedIn(vm, g.id),
        { v -> setDmsAllowedIn(vm, g.id, v) },
        subtitle = t("Anyone in the server can message you"),
    )
}
