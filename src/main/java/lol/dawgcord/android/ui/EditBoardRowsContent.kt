/*
 * Renders one editable row per (game id, comment) pair of a board list, with an icon, display
 * name, delete button and comment field. Every edit builds a new list from `list` and stores it in
 * `state[type]`, never mutating `list` itself. An "Add a game" row appears while the list is below
 * the board's limit and, when tapped, puts `type` into `searchState`.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

/**
 * `state` maps each board type to its pair list; this class only ever writes the entry under
 * `type`.
 */
internal class EditBoardRowsContent(
    val list: List<Pair<String, String>>,
    val type: String,
    val vm: AppViewModel,
    val names: Map<String, JsonObject>,
    val palette: Palette,
    val state: SnapshotStateMap<String, List<Pair<String, String>>>,
    val searchState: MutableState<String>,
) {
    @Composable
    context(_: ColumnScope)
    fun Content() {
        // The index `i` is captured by the delete and text callbacks below, so each row edits only
        // its own position.
        list.forEachIndexed { i, (game, comment) ->
            Column(Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A null icon leaves the box showing just its background colour.
                    val icon = gameIcon(vm, names[game], game)
                    Box(
                        Modifier
                            .size(36.dp)
                            .clip(RoundedCornerShape(6.dp))
                            .background(palette.modSubtle),
                    ) {
                        if (icon != null) AsyncImage(icon, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    }
                    Spacer(Modifier.width(10.dp))
                    // Falls back to the raw game id when `names` has no entry for it or the entry
                    // lacks a name.
                    val name = names[game]?.str("name") ?: game
                    Text(name, color = palette.text, fontSize = 15.sp, modifier = Modifier.weight(1f))
                    Icon(
                        Icons.Filled.Delete, t("Remove"), modifier = Modifier.size(20.dp).clickable {
                            // Drops only position `i`: with three pairs and `i = 1`, pairs 0 and 2
                            // remain.
                            state[type] = list.filterIndexed { idx, _ -> idx != i }
                        }, tint = palette.danger
                    )
                }
                Spacer(Modifier.height(6.dp))
                // Replaces only pair `i`, keeping its game id; a 120-character input is stored as
                // its first 100 characters.
                DTextField(
                    value = comment,
                    // Comments are capped at 100 characters.
                    onValueChange = { txt -> state[type] = list.mapIndexed { idx, p -> if (idx == i) p.first to txt.take(100) else p } },
                    placeholder = t("Add a comment (optional)"),
                )
            }
            RowDivider(16.dp)
        }
        // At or above `boardLimit(type)` the add row is hidden; tapping it sets `searchState` to
        // this board type.
        if (list.size < boardLimit(type)) {
            SettingsRow(t("Add a game"), icon = Icons.Filled.Add) { searchState.value = type }
        }
    }
}
