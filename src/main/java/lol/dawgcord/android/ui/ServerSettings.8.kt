package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// This part of the file holds the permission toggles composable: a search field,
// the grouped permission switches, and the administrator warning.

@Composable
internal fun PermissionToggles(perms: Long, mine: Long, editable: Boolean, owner: Boolean, onChange: (Long) -> Unit) {
    val p = DC.p
    var filter by remember { mutableStateOf("") }
    // Filters the permissions by their translated name.
    SearchField(filter, { filter = it }, t("Search permissions"), Modifier.padding(vertical = 8.dp))

    // "Clear permissions" sets every permission bit to zero. Only shown when editable.
    Row(Modifier.fillMaxWidth(), Arrangement.End, Alignment.Top) {
        if (editable) Text(
            t("Clear permissions"), Modifier.clickable { onChange(0L) }.padding(4.dp),
            color = p.link, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
        )
    }

    for (group in Perm.serverGroups) {
        val visible = group.items.filter {
            // A blank filter shows everything. Otherwise this is a case-insensitive substring
            // match.
            filter.isBlank() || t(it.name).contains(filter, ignoreCase = true)
        }
        // Groups with no matching items are skipped entirely, so no empty group header is drawn.
        if (visible.isEmpty()) continue
        Group(title = t(group.title)) {
            // Naming this perm leaves the palette p unshadowed.
            visible.forEachIndexed { i, perm ->
                val on = Perm.has(perms, perm.bit)
                // For non-owners, a switch is locked unless they hold this bit themselves.
                val enabled = editable && (owner || Perm.has(mine, perm.bit))
                // Turning a switch on ORs its bit in; turning it off ANDs with the inverted bit.
                // All other bits are kept, and onChange always receives the whole new mask.
                SwitchRow(t(perm.name), on, { v -> onChange(if (v) perms or perm.bit else perms and perm.bit.inv()) }, subtitle = t(perm.description), enabled = enabled)
                // Dividers go only between rows, never after the last visible one.
                if (i < visible.lastIndex) RowDivider(16.dp)
            }
        }
    }
    // Bit 8 is the administrator permission.
    if (Perm.has(perms, Perm.ADMINISTRATOR)) {
        // This warning depends only on perms. It appears even when the toggles are read-only.
        Row(
            Modifier.padding(top = 12.dp).fillMaxWidth().clip(RoundedCornerShape(12.dp)).background(p.warningBg).padding(12.dp),
            Arrangement.Start, Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Warning, null, tint = p.warning)
            androidx.compose.foundation.layout.Spacer(Modifier.width(8.dp))
            Text(t("Administrator gives every permission and bypasses channel permissions. Only give it to people you trust."), color = p.text, fontSize = 13.sp)
        }
    }
}
