/*
 * Draws one badge row in a lazy list, marked on when the badge's id is in the shared chosen list.
 * Tapping the row or flipping the switch adds or removes that id, so the caller's list holds the
 * selection.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.Palette

@Composable
fun LazyItemScope.AdminUserItem(
    index: Int,
    all: List<JsonObject>,
    chosen: SnapshotStateList<String>,
    palette: Palette,
    vm: AppViewModel,
) {
    val obj = all[index]
    // An entry without an id draws nothing, since its row would have no key to toggle.
    val id = str(obj, "id") ?: return
    // The click handler acts on this value read at composition, while the switch callback checks
    // the list again, so a repeated on event adds no duplicate id.
    val has = id in chosen
    SettingsRow(
        title = str(obj, "description") ?: id,
        leading = {
            val icon = str(obj, "icon")
            val url = icon?.let { "${vm.endpoints.cdn}/badge-icons/$it.png" }
            if (url != null)
                AsyncImage(model = url, contentDescription = null, modifier = Modifier.size(26.dp))
            else
                Icon(
                    Icons.Filled.WorkspacePremium, null,
                    modifier = Modifier.size(26.dp), tint = palette.icon,
                )
        },
        toggle = {
            Spacer(Modifier.width(12.dp))
            DSwitch(has, { v ->
                if (v) { if (id !in chosen) chosen.add(id) } else chosen.remove(id)
            })
        },
        onClick = { if (has) chosen.remove(id) else chosen.add(id) },
    )
}
