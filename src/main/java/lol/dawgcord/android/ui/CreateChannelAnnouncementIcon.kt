/*
 * Draws the filled Campaign icon in the palette icon colour beside the Announcement option.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun CreateChannelAnnouncementIcon(palette: Palette) {
    // No content description is given, so the row's own text names the option.
    Icon(Icons.Filled.Campaign, null, tint = palette.icon)
}
