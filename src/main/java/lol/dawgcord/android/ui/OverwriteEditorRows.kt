/*
 * Draws one row per permission in a group, each showing a tri-state control derived from the allow
 * and deny masks. Changing a control writes back into those same two state holders. Any other
 * reader of them sees the edit too, such as a dirty check or an Apply button that is passed the
 * same holders.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
private fun ColumnScope.OverwriteEditorRows(
    group: Perm.Group,
    allow: MutableLongState,
    deny: MutableLongState,
    canEdit: Boolean,
    owner: Boolean,
    mine: Long,
    p: Palette,
) {
    group.items.forEachIndexed { idx, perm ->
        val tri = when {
            // Allow is checked first, so a bit set in both masks shows as allowed (1). For
            // example, with allow=0b0100, deny=0b0100 and bit 0b0100, the row shows 1.
            Perm.has(allow.longValue, perm.bit) -> 1
            Perm.has(deny.longValue, perm.bit) -> -1
            else -> 0
        }
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Label plus a muted description of at most three lines.
            Column(Modifier.weight(1f)) {
                // The name and description both go through t() before display.
                Text(t(perm.name), color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
                Text(t(perm.description), color = p.muted, fontSize = 12.sp, maxLines = 3)
            }
            Spacer(Modifier.width(8.dp))
            // A row can only be changed when editing is allowed and either owner is true or the
            // caller's own mask mine already holds that bit.
            TriState(
                tri,
                canEdit && (owner || Perm.has(mine, perm.bit)),
            ) { s: Int ->
                // Tri-state matrix (allow flag, deny flag) per requested state:
                //   s = 1 (allow)  → allow |= b, deny &= ~b
                //   s = -1 (deny)  → allow &= ~b, deny |= b
                //   s = 0  (clear) → allow &= ~b, deny &= ~b
                allow.longValue = if (s == 1) {
                    allow.longValue or perm.bit
                } else {
                    allow.longValue and perm.bit.inv()
                }
                // Each mask is updated separately, so after any choice the bit is in at most one
                // of them. For example, allow=0b0110, deny=0b0001, bit=0b0010, s=-1 gives
                // allow=0b0100, deny=0b0011.
                deny.longValue = if (s == -1) {
                    deny.longValue or perm.bit
                } else {
                    deny.longValue and perm.bit.inv()
                }
            }
        }
        // Adds a divider after every row except the last, so a group with one item has no divider.
        if (idx < group.items.size - 1) RowDivider(16.dp)
    }
}
