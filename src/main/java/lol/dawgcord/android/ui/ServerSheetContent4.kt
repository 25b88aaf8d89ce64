/*
 * Adds two actions to the server sheet. One marks the guild read through markGuildRead and then
 * closes the sheet. The other closes the sheet and then stores the guild id in FolderUi.addGuild.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

@Composable
fun ColumnScope.ServerSheetReadActions(
    vm: AppViewModel,
    g: Guild,
    close: () -> Unit,
) {
    SheetAction(t("Mark As Read"), Icons.Filled.DoneAll, {
        markGuildRead(vm, g.id)
        close()
    })
    SheetAction(t("Add to Folder"), Icons.Filled.CreateNewFolder, {
        close()
        FolderUi.addGuild = g.id
    })
}
