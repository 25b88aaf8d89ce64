/*
 * Draws a 28dp circular role badge holding either the role's own icon image or a shield glyph.
 * When rgb returns no colour for role.color, palette.iconMuted is used for both the faint backdrop
 * and the shield tint.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RoleIconContent(role: Role, palette: Palette, model: AppViewModel) {
    // Nullable; the backdrop applies it at 25% alpha, so the badge shows a soft wash of the role
    // colour behind the glyph.
    val color = rgb(role.color)
    Box(
        modifier = Modifier
            .size(28.dp)
            .clip(CircleShape)
            .background((color ?: palette.iconMuted).copy(alpha = 0.25f)),
        contentAlignment = Alignment.Center,
    ) {
        // A non-null icon and the role id go to endpoints.roleIcon, and Coil's AsyncImage loads
        // the result.
        if (role.icon != null) {
            AsyncImage(
                model = model.endpoints.roleIcon(role.id, role.icon),
                contentDescription = null,
                modifier = Modifier.size(18.dp),
            )
        } else {
            // The shield uses the same colour as the backdrop but at full opacity, so it stands
            // out against the wash.
            Icon(
                Icons.Filled.Shield,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = rgb(role.color) ?: palette.iconMuted,
            )
        }
    }
}
