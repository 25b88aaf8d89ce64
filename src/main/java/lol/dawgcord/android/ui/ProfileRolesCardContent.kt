/*
 * Draws a member's roles as rounded chips and, when editing is allowed, a remove cross per chip
 * and one trailing add button. Each chip's colors come from the role's primary color plus its
 * secondary and tertiary colors when they are nonzero; more than one color turns both the dot and
 * the name into a horizontal gradient. Removing calls vm.giveRole with false at once, while adding
 * only records the guild and member pair in RoleUi.target.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Hierarchy
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

// les rôles (pastilles colorées) + les boutons ajouter/retirer. Un rôle à plusieurs couleurs est
// affiché en dégradé horizontal.
@Composable
internal fun RolesCardContent(roles: List<Role>, canEdit: Boolean, p: Palette, guildId: String, userId: String, vm: AppViewModel, g: Guild, myId: String) {
    // One chip per role, in list order, emitted as siblings into the caller's layout.
    roles.forEach { r ->
        Row(
            Modifier.clip(RoundedCornerShape(8.dp))
                .background(p.modSubtle).padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A zero secondary or tertiary color counts as absent, so color A, secondary B and
            // tertiary 0 give two colors and a gradient.
            val cols = listOfNotNull(rgb(r.color), r.secondaryColor.takeIf { it != 0 }?.let(::rgb), r.tertiaryColor.takeIf { it != 0 }?.let(::rgb))
            // If the color list ends up empty, the dot falls back to iconMuted and the name falls
            // back to the palette's text color.
            Box(Modifier.size(10.dp).clip(CircleShape).background(if (cols.size > 1) Brush.horizontalGradient(cols) else SolidColor(cols.firstOrNull() ?: p.iconMuted)))
            Spacer(Modifier.width(5.dp))
            // An uploaded role icon wins over a unicode emoji, so at most one of them is shown.
            if (r.icon != null) { AsyncImage(model = vm.endpoints.roleIcon(r.id, r.icon), null, Modifier.size(14.dp)); Spacer(Modifier.width(4.dp)) }
            else r.unicodeEmoji?.let { Text(it, fontSize = 12.sp); Spacer(Modifier.width(4.dp)) }
            Text(
                r.name, fontSize = 13.sp,
                color = cols.firstOrNull() ?: p.text,
                style = if (cols.size > 1) TextStyle(brush = Brush.horizontalGradient(cols)) else TextStyle.Default,
            )
            // canEdit alone is not enough: the viewer's own roles must outrank this role through
            // Hierarchy.canEditRole, and managed roles never get a cross.
            val canRemoveThisRole = canEdit &&
                Hierarchy.canEditRole(g, myId, vm.myRoles(guildId), r) && !r.managed
            if (canRemoveThisRole) {
                Spacer(Modifier.width(4.dp))
                // La croix utilise l'icône muette.
                Icon(Icons.Filled.Close, t("Remove Role"), Modifier.size(14.dp).clickable { vm.giveRole(guildId, userId, r.id, false) }, tint = p.iconMuted)
            }
        }
    }
    // The add button picks no role itself; it only stores the guild and user pair in
    // RoleUi.target.
    if (canEdit) {
        // Bouton « ajouter un rôle » : pastille carrée sur `modSubtle`, `+` coloré sur `icon`. On enregistre
        // la cible (guilde + membre) dans `RoleUi.target`.
        Box(
            Modifier.size(26.dp).clip(RoundedCornerShape(8.dp)).background(p.modSubtle).clickable { RoleUi.target = guildId to userId },
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Filled.Add, t("Add Role"), Modifier.size(16.dp), tint = p.icon)
        }
    }
}
