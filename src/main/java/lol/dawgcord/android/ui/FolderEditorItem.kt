/*
 * Draws one guild row in a folder editor list. Tapping the row toggles that guild's id in a shared
 * snapshot list of chosen ids, and a dot at the end shows whether it is selected.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.ui.theme.Palette

@Composable
private fun FolderEditorItem(guilds: List<Guild>, i: Int, chosen: SnapshotStateList<String>, vm: AppViewModel, p: Palette) {
    val g = guilds[i]
    // Read on each recomposition, because chosen is a snapshot list and any change to it redraws
    // this row.
    val on = g.id in chosen
    // The clip comes before clickable, so the tap ripple stays inside the rounded corners. An id
    // is only added when it is absent, so this row never duplicates it.
    Row(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(10.dp))
            .clickable { if (on) chosen.remove(g.id) else chosen += g.id }
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        GuildIcon(vm, g, 36.dp)
        Spacer(Modifier.width(12.dp))
        // Weight 1 gives the name the leftover width and keeps RadioDot at the end.
        Text(g.name, Modifier.weight(1f), color = p.text, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        RadioDot(on)
    }
}
