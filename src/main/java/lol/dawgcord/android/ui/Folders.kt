/*
 * Turns the server rail into a flat list of FolderSpec entries, edits that list and writes it back
 * through saveFolders into the guildFolders settings object; it also holds the bottom sheets that
 * drive those edits. Each mutation reads the current arrangement with folderSpecs, builds a new
 * list and hands it to saveFolders. saveFolders removes duplicates, drops empty entries and
 * collapses one-server folders, so callers can leave that cleanup to it. Each sheet is shown while
 * FolderUi.addGuild or FolderUi.editFolder is non-null and closes by setting that field back to
 * null. FolderEditor supplies name, color and membership input, and the sheets' onSave callbacks
 * decide how the list changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.add
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Folder color palette (RGB). */
internal val FOLDER_COLORS = listOf(
    0x5865F2, 0x3BA55C, 0xFAA61A, 0xED4245,
    0xEB459E, 0x9B59B6, 0x1ABC9C, 0x95A5A6,
)

/** The folder list derived from the rail. Unfoldered servers become their own
 *  single-member "folder" so every operation below stays uniform. */
fun AppViewModel.folderSpecs(): List<FolderSpec> =
    railItems.map { item ->
        when (item) {
            is RailItem.Folder ->
                FolderSpec(item.id, item.name, item.color, item.guilds.map { it.id })
            is RailItem.GuildItem ->
                FolderSpec(null, null, null, listOf(item.guild.id))
        }
    }.filter { it.guildIds.isNotEmpty() }

/** Persist a folder arrangement: rebuild `guildFolders` from [list], drop now-empty folders,
 *  collapse single-member folders back to plain positions, and refresh position order. */
fun AppViewModel.saveFolders(list: List<FolderSpec>) {
    // distinct only removes repeats inside one entry, not across entries; e.g. a folder with ids
    // [a, a] becomes [a] and is then collapsed to a plain position because it has an id and one
    // member.
    val cleaned = list
        .map { it.copy(guildIds = it.guildIds.distinct()) }
        .filter { it.guildIds.isNotEmpty() }
        // Collapse folders that ended up with a single server back to plain positions.
        .map { if (it.id != null && it.guildIds.size == 1) FolderSpec(null, null, null, it.guildIds) else it }
    // The lambda receives the stored object and returns its replacement, so only the
    // folder-related keys change.
    updateSettings("guildFolders") { old ->
        buildJsonObject {
            // Every other key of the stored object is copied through unchanged; folders and
            // guildPositions are always rebuilt from scratch.
            old.filterKeys { it != "folders" && it != "guildPositions" }
                .forEach { (k, v) -> put(k, v) }
            // Each cleaned entry, plain or foldered, becomes one element; plain entries carry only
            // guildIds.
            putJsonArray("folders") {
                for (f in cleaned) {
                    addJsonObject {
                        putJsonArray("guildIds") { for (id in f.guildIds) add(id) }
                        if (f.id != null) put("id", f.id)
                        if (!f.name.isNullOrBlank()) put("name", f.name)
                        // Color is masked to its low 24 bits and written as a decimal string, e.g.
                        // 0x5865F2 is stored as "5793266".
                        if (f.color != null) put("color", (f.color.toLong() and 0xFFFFFF).toString())
                    }
                }
            }
            // guildPositions is the flattened server order across all entries, so it always
            // matches the folder list order.
            putJsonArray("guildPositions") {
                for (id in cleaned.flatMap { it.guildIds }) add(id)
            }
        }
    }
}

/**
 * Folds the current millisecond time below 4,000,000,000 and adds a random offset from 0 to 999,
 * returned as a decimal string.
 */
private fun newFolderId(): String =
    (System.currentTimeMillis() % 4_000_000_000L + (0..999).random()).toString()

/** Wrap [guildIds] into a new folder at the position of the first entry holding a selected server. */
fun AppViewModel.createFolder(guildIds: List<String>, name: String?, color: Int?) {
    // Worked case: specs [A], [B], [F: C, D] with guildIds [B, D] give anchor 1, stripped [A], [],
    // [F: C], result [A], [new: B, D], [], [F: C]; saveFolders then drops the empty entry and
    // turns F into a plain C.
    val specs = folderSpecs()
    // Falls back to index 0, the top of the rail, when no existing entry holds any of the selected
    // servers.
    val anchor = specs.indexOfFirst { spec -> spec.guildIds.any { it in guildIds } }
        .coerceAtLeast(0)
    // Selected servers leave every old entry so each appears only in the new folder; entries left
    // empty are removed by saveFolders.
    val stripped = specs.map { it.copy(guildIds = it.guildIds - guildIds.toSet()) }
    val folder = FolderSpec(newFolderId(), name, color, guildIds)
    val result = stripped.toMutableList()
    // The coercion keeps the insertion index within 0..size.
    result.add(anchor.coerceAtMost(result.size), folder)
    saveFolders(result)
}

/** Move one server into an existing folder (appended at the end). */
fun AppViewModel.moveToFolder(guildId: String, folderId: String) {
    // The server is removed from every entry and re-appended to the target, so a server already in
    // the target moves to its end; a source folder left with one member is collapsed by
    // saveFolders.
    val result = folderSpecs().map { spec ->
        spec.copy(
            guildIds = if (spec.id == folderId) (spec.guildIds - guildId) + guildId
            else spec.guildIds - guildId,
        )
    }
    saveFolders(result)
}

/** Pull one server out of its folder into a standalone position right after the folder. */
fun AppViewModel.removeFromFolder(guildId: String) {
    val specs = folderSpecs()
    // Only real folders (non-null id) match, so a server that is already standalone makes this a
    // no-op.
    val folderIndex = specs.indexOfFirst { guildId in it.guildIds && it.id != null }
    if (folderIndex < 0) return
    val result = specs.toMutableList()
    // E.g. folder F [a, b] at index 2 with a removed gives F [b] at 2 and plain a at 3;
    // saveFolders then also turns F into a plain b.
    result[folderIndex] = result[folderIndex].copy(guildIds = result[folderIndex].guildIds - guildId)
    result.add(folderIndex + 1, FolderSpec(null, null, null, listOf(guildId)))
    saveFolders(result)
}

/** Rename / recolor a folder in place. */
fun AppViewModel.editFolder(folderId: String, name: String?, color: Int?) =
    saveFolders(folderSpecs().map {
        // A blank name passed here is dropped when saving, because saveFolders writes name only
        // when it is not blank.
        if (it.id == folderId) it.copy(name = name, color = color) else it
    })

/** Delete the folder but keep its servers (they fall out into standalone positions). */
fun AppViewModel.deleteFolder(folderId: String) {
    val result = mutableListOf<FolderSpec>()
    folderSpecs().forEach { spec ->
        if (spec.id == folderId) {
            // Members keep their order and take the folder's slot, each as its own standalone
            // entry.
            result.addAll(spec.guildIds.map { FolderSpec(null, null, null, listOf(it)) })
        } else {
            result.add(spec)
        }
    }
    saveFolders(result)
}

/** Add-to-Folder sheet: pick an existing folder, or create one (name + color). */
@Composable
fun AddToFolderSheet(vm: AppViewModel) {
    // The sheet renders nothing unless a server is pending in the shared FolderUi state.
    val guildId = FolderUi.addGuild ?: return
    val p = DC.p
    // Keyed on guildId so the create mode resets to the picker whenever a different server opens
    // the sheet.
    var creating by remember(guildId) { mutableStateOf(false) }
    DSheet(onDismiss = { FolderUi.addGuild = null }) {
        // Only real folders are offered; standalone servers are not targets.
        val folders = vm.railItems.filterIsInstance<RailItem.Folder>()
        if (!creating) {
            androidx.compose.material3.Text(
                t("Add to Folder"),
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            )
            Group(Modifier.padding(horizontal = 16.dp, vertical = 6.dp)) {
                folders.forEachIndexed { i, folder ->
                    if (i > 0) Hairline()
                    // The toggle row acts as a tap target: checked is always false and any change
                    // moves the server and closes the sheet.
                    DToggleRow(
                        folder.name ?: t("Folder"),
                        subtitle = "${folder.guilds.size} ${t("Servers")}",
                        onSurface = false, checked = false,
                        onChange = {
                            vm.moveToFolder(guildId, folder.id)
                            FolderUi.addGuild = null
                        },
                        leading = {
                            FolderDot(folder, size = 22)
                            Spacer(Modifier.size(12.dp))
                        },
                    )
                }
                // Separates the folder rows from the create row only when there are folder rows
                // above it.
                if (folders.isNotEmpty()) Hairline()
                DToggleRow(
                    t("Create Folder"),
                    onSurface = false, checked = false,
                    onChange = { creating = true },
                    leading = {
                        Icon(
                            Icons.Filled.Add, null,
                            modifier = Modifier.size(22.dp), tint = p.brand,
                        )
                        Spacer(Modifier.size(12.dp))
                    },
                )
            }
        } else {
            // Starts with just the pending server selected; a blank name becomes null, and a
            // folder saved with one server is collapsed back to a plain position by saveFolders.
            FolderEditor(
                vm, initialName = "", initialColor = FOLDER_COLORS[0],
                guildIds = listOf(guildId), showServers = true,
                buttonText = t("Create Folder"),
                onSave = { name, color, ids ->
                    vm.createFolder(ids, name.ifBlank { null }, color)
                    FolderUi.addGuild = null
                },
            )
        }
        Spacer(Modifier.height(16.dp))
    }
}

/** Folder settings: rename, recolor, manage membership, remove, or delete the folder. */
@Composable
fun FolderSettingsSheet(vm: AppViewModel) {
    // Nothing is shown unless a folder id is pending in FolderUi.
    val folderId = FolderUi.editFolder ?: return
    // If the folder no longer exists in the rail, the pending id is cleared so the sheet closes
    // instead of editing a missing folder.
    val folder = vm.railItems.filterIsInstance<RailItem.Folder>()
        .firstOrNull { it.id == folderId } ?: run { FolderUi.editFolder = null; return }
    DSheet(onDismiss = { FolderUi.editFolder = null }) {
        FolderEditor(
            vm,
            initialName = folder.name ?: "",
            initialColor = folder.color ?: FOLDER_COLORS[0],
            guildIds = folder.guilds.map { it.id },
            showServers = true,
            buttonText = t("Save"),
            onSave = { name, color, newIds ->
                val specs = vm.folderSpecs()
                val oldIds = folder.guilds.map { it.id }
                val removed = oldIds - newIds.toSet()
                val added = newIds - oldIds.toSet()
                val updated = specs.map { spec ->
                    if (spec.id == folderId) {
                        // Worked case: old [a, b, c], new [b, c, d] gives removed [a] and added
                        // [d]; d is stripped from other entries below and a is reinserted
                        // standalone right after the folder, in the order of removal.
                        spec.copy(name = name.ifBlank { null }, color = color, guildIds = newIds)
                    } else {
                        // Stripping added servers from every other entry keeps each server in only
                        // one place.
                        spec.copy(guildIds = spec.guildIds - added.toSet())
                    }
                }.toMutableList()
                val anchor = updated.indexOfFirst { it.id == folderId }
                removed.forEachIndexed { i, id ->
                    updated.add(anchor + 1 + i, FolderSpec(null, null, null, listOf(id)))
                }
                vm.saveFolders(updated)
                FolderUi.editFolder = null
            },
        )
        Group(Modifier.padding(horizontal = 16.dp)) {
            // The close callback clears the same FolderUi field the sheet's dismiss clears.
            FolderUngroupAction(vm, folderId, close = { FolderUi.editFolder = null })
        }
        // Bottom padding below the sheet content.
        Spacer(Modifier.height(16.dp))
    }
}

/** Shared name/color/server editor for the Add-to-Folder and Folder-Settings sheets. */
@Composable
internal fun FolderEditor(
    vm: AppViewModel,
    initialName: String,
    initialColor: Int,
    guildIds: List<String>,
    showServers: Boolean,
    buttonText: String,
    onSave: (name: String, color: Int, guildIds: List<String>) -> Unit,
) {
    val p = DC.p
    // remember has no keys, so the initial values are read only on first composition and later
    // changes to the arguments are ignored.
    var name by remember { mutableStateOf(initialName) }
    var color by remember { mutableStateOf(initialColor) }
    // Mutable membership list backed by snapshot state so the server checklist re-renders on
    // toggle (a plain remember-list mutation wouldn't trigger recomposition).
    val selected = remember { mutableStateListOf<String>().apply { addAll(guildIds) } }
    Column(Modifier.padding(horizontal = 16.dp)) {
        androidx.compose.material3.Text(
            t("Folder Settings"),
            modifier = Modifier.padding(vertical = 8.dp),
            color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold,
        )
        // Input is cut to 32 characters on every change.
        DTextField(name, { name = it.take(32) }, placeholder = t("Folder Name"), singleLine = true)
        Spacer(Modifier.height(12.dp))
        SectionLabel(t("Folder Color"))
        Row(
            Modifier.padding(vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // One circular swatch per palette entry; tapping it selects that color.
            FOLDER_COLORS.forEach { c ->
                Box(
                    Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(Color(0xFF000000L or c.toLong()))
                        .then(
                            if (c == color) Modifier.border(3.dp, p.header, CircleShape)
                            else Modifier
                        )
                        .clickable { color = c },
                    contentAlignment = Alignment.Center,
                ) {
                    // The selected swatch gets both a border and a check mark.
                    if (c == color) {
                        Icon(
                            Icons.Filled.Check, null,
                            modifier = Modifier.size(18.dp), tint = Color.White,
                        )
                    }
                }
            }
        }
        // When false, the membership list is hidden and onSave gets the starting ids unchanged.
        if (showServers) {
            SectionLabel(t("Servers"))
            // Every known server is listed, so servers from other folders can be picked; the
            // callers move them out of their old entries.
            val guilds = vm.guilds
            LazyColumn(Modifier.fillMaxWidth().heightIn(max = 300.dp)) {
                // Rows are keyed by server id so checked state follows the server if the list
                // reorders.
                items(guilds, key = { it.id }) { g ->
                    DToggleRow(
                        g.name,
                        checked = g.id in selected,
                        onChange = { on ->
                            if (on) { if (g.id !in selected) selected.add(g.id) }
                            else selected.remove(g.id)
                        },
                        leading = {
                            DAvatar(
                                g.name, 28, iconUrl = vm.iconUrlRequest(g),
                                shape = RoundedCornerShape(10.dp),
                            )
                            Spacer(Modifier.size(12.dp))
                        },
                    )
                }
            }
        }
        // Spacing between the membership list and the save button.
        Spacer(Modifier.height(12.dp))
        // The button is disabled while no server is selected, so onSave never receives an empty
        // list; it passes the trimmed name and a copy of the selection.
        DButton(
            buttonText,
            onClick = { onSave(name.trim(), color, selected.toList()) },
            modifier = Modifier.fillMaxWidth(),
            enabled = selected.isNotEmpty(),
        )
        // Bottom spacing inside the editor column.
        Spacer(Modifier.height(12.dp))
    }
}
