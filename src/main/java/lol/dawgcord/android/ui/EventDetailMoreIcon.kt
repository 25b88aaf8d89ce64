/*
 * Shows a horizontal three-dot icon whose accessibility description is the translated "More",
 * tinted with the palette's strong icon colour.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreHoriz
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun EventDetailMoreIcon(p: Palette) {
    Icon(Icons.Filled.MoreHoriz, t("More"), tint = p.iconStrong)
}
