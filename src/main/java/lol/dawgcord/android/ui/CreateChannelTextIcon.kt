/*
 * Draws the filled Tag icon in the palette icon colour beside the Text option, with no content
 * description.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun CreateChannelTextIcon(palette: Palette) {
    Icon(Icons.Filled.Tag, null, tint = palette.icon)
}
