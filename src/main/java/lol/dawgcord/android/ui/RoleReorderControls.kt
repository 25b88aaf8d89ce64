/*
 * Renders arrow buttons that move a role one slot within the given roles list for a guild. The
 * role's place is its index in roles, and each tap hands model.reorderRoles a freshly built list.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Hierarchy
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// Up/down reorder arrows used in the role list. Each move swaps the role with
// its neighbour and sends the whole reordered list.
@Composable
private fun RoleReorderControls(
    editable: Boolean,
    role: Role,
    palette: Palette,
    index: Int,
    guild: Guild,
    myId: String,
    model: AppViewModel,
    roles: List<Role>,
) {
    // Nothing renders when editing is off or the role is managed, so managed roles never show
    // arrows.
    if (!editable || role.managed) return
    Row(verticalAlignment = Alignment.Top) {
        // Moving up needs a role above it, so index 0 disables the arrow. Hierarchy.canEditRole
        // must also allow the current user, with their roles in this guild, to edit the role being
        // displaced. For example, at index 3 the check runs against roles[2].
        val upEnabled = index > 0 && Hierarchy.canEditRole(guild, myId, model.myRoles(guild.id), roles[index - 1])
        Icon(
            Icons.Filled.ArrowUpward,
            contentDescription = t("Move Up"),
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .clickable(enabled = upEnabled) {
                    // toMutableList builds a new list, so roles itself is not changed, and the
                    // swap exchanges positions index and index - 1.
                    val next = roles.toMutableList().also { java.util.Collections.swap(it, index, index - 1) }
                    model.reorderRoles(guild.id, next)
                }
                .padding(6.dp),
            tint = palette.icon,
        )
        Icon(
            Icons.Filled.ArrowDownward,
            contentDescription = t("Move Down"),
            modifier = Modifier
                .size(32.dp)
                .clip(CircleShape)
                .clickable(enabled = index < roles.lastIndex) {
                    val next = roles.toMutableList().also { java.util.Collections.swap(it, index, index + 1) }
                    model.reorderRoles(guild.id, next)
                }
                .padding(6.dp),
            tint = palette.icon,
        )
    }
}
