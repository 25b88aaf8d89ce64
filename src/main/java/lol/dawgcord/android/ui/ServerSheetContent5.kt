/*
 * Adds two sheet actions. Each closes the sheet and then pushes a CreateChannel route for this
 * guild onto vm.nav. They differ only in that the second passes category = true.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

@Composable
fun ColumnScope.ServerSheetCreateActions(
    close: () -> Unit,
    vm: AppViewModel,
    g: Guild,
) {
    SheetAction(t("Create Channel"), Icons.Filled.PostAdd, {
        // In both actions the sheet is closed before the route is pushed, and the second argument
        // is null in both.
        close()
        vm.nav.push(Route.CreateChannel(g.id, null))
    })
    SheetAction(t("Create Category"), Icons.Filled.CreateNewFolder, {
        close()
        vm.nav.push(Route.CreateChannel(g.id, null, category = true))
    })
}
