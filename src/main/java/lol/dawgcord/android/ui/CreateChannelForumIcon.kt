/*
 * Draws the filled Forum icon in the palette icon colour beside the Forum option, with no content
 * description.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun CreateChannelForumIcon(palette: Palette) {
    Icon(Icons.Filled.Forum, null, tint = palette.icon)
}
