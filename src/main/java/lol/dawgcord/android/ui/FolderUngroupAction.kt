/*
 * Adds a destructive settings row that ungroups the folder with the given id and then calls close.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOff
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

@Composable
internal fun ColumnScope.FolderUngroupAction(vm: AppViewModel, id: String, close: () -> Unit) {
    SettingsRow(t("Ungroup Folder"), icon = Icons.Filled.FolderOff, destructive = true) {
        // The folder is deleted first, and the close callback runs after it.
        vm.deleteFolder(id); close()
    }
}
