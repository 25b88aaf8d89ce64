/*
 * Shows a sheet that lets the user put one guild (gid) into an existing folder, start a new folder
 * for it, or take it out of its folder. A local creating flag switches the sheet body between the
 * folder list and a FolderEditor. Each choice calls one AppViewModel method and then the close
 * callback that MorphingSheet hands to the content.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CreateNewFolder
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.FolderOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@OptIn(ExperimentalAnimationApi::class, ExperimentalFoundationApi::class)
@Composable
internal fun AddToFolderSheet(
    vm: AppViewModel,
    folders: List<RailItem.Folder>,
    gid: String,
    palette: Palette,
    positionKey: String = "root",
    onDone: () -> Unit
) {
    // Remembered across recompositions, so tapping New Folder switches the body to the editor;
    // onSave sets it back to false before closing.
    var creating by remember { mutableStateOf(false) }
    // Target, fallback and key never change, so the sheet has a single state keyed
    // "add-to-folder".
    MorphingSheet(
        target = Unit,
        fallback = Unit,
        keyOf = { "add-to-folder" },
        positionKey = positionKey,
        onDismiss = onDone,
        maxHeightFraction = 0.85f,
        content = { _, close ->
            val ctx = androidx.compose.ui.platform.LocalContext.current

            if (creating) {
                // Read here so onSave can hide the keyboard; name.ifBlank passes null for an empty
                // or whitespace-only name.
                val svc = androidx.compose.ui.platform.LocalSoftwareKeyboardController.current
                // The new folder holds only this guild.
                FolderEditor(
                    vm, initialName = "", initialColor = FOLDER_COLORS[0], guildIds = listOf(gid), showServers = false,
                    buttonText = t("Create Folder"),
                    onSave = { name, color, ids ->
                        creating = false
                        svc?.hide()
                        vm.createFolder(ids, name.ifBlank { null }, color)
                        close()
                    },
                )
            } else {
                Group {
                    SettingsRow(
                        t("New Folder"), icon = Icons.Filled.CreateNewFolder,
                        onClick = { creating = true },
                    )
                    // Each folder gets a row. When isIn is true, the row shows a check, and
                    // tapping it only closes the sheet without calling moveToFolder.
                    folders.forEach { f ->
                        val isIn = f.guilds.any { it.id == gid }
                        // A folder with no name is labelled by its guild names, e.g. guilds A and
                        // B give "A, B". The tint falls back to the brand colour when rgb returns
                        // null.
                        SettingsRow(
                            f.name ?: f.guilds.joinToString(", ") { it.name }, icon = Icons.Filled.Folder,
                            iconTint = rgb(f.color) ?: palette.brand, blurb = t("%d servers", f.guilds.size),
                            last = false,
                            trailing = {
                                if (isIn) Icon(Icons.Filled.Check, null, tint = palette.brand)
                            },
                            onClick = { if (!isIn) vm.moveToFolder(gid, f.id); close() },
                        )
                    }
                    // The remove row is drawn only when some folder holds gid. removeFromFolder
                    // gets just the guild id, not the folder.
                    folders.firstOrNull { it.guilds.any { guild -> guild.id == gid } }?.let { _ ->
                        SettingsRow(
                            t("Remove from Folder"), icon = Icons.Filled.FolderOff,
                            destructive = true,
                            onClick = {
                                vm.removeFromFolder(gid)
                                close()
                            },
                        )
                    }
                }
            }
        })
}
