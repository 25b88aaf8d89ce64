/*
 * Draws one 52dp selectable tile per badge entry in the caller's flow row and lets the user pick
 * one, storing the chosen id in the shared badge state. Each tile shows a preview image from
 * tagPreviewUrl, built from the current primary and secondary colour states and that tile's badge
 * id.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun FlowRowScope.TagEditorBadgeFlow(
    badges: SnapshotStateList<JsonObject>,
    p: Palette,
    badge: MutableState<Int>,
    vm: AppViewModel,
    primary: MutableState<Int>,
    secondary: MutableState<Int>,
) {
    badges.forEach { b ->
        val id = b.int_("id") ?: return@forEach
        // A tile counts as selected when its id equals the badge state, so at most one tile is
        // highlighted unless two entries share an id.
        val selected = badge.value == id
        Box(
            Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(p.card)
                .border(if (selected) 2.dp else 0.dp, if (selected) p.brand else Color.Transparent, RoundedCornerShape(12.dp))
                .clickable { badge.value = id },
            contentAlignment = Alignment.Center,
        ) {
            AsyncImage(
                model = tagPreviewUrl(vm, primary, secondary, id),
                contentDescription = b.str("name"),
                modifier = Modifier.size(32.dp),
            )
        }
    }
}
