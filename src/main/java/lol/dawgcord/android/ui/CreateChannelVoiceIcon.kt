/*
 * Draws the auto-mirrored VolumeUp icon in the palette icon colour beside the Voice option, so it
 * flips in right-to-left layouts.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun CreateChannelVoiceIcon(palette: Palette) {
    Icon(Icons.AutoMirrored.Filled.VolumeUp, null, tint = palette.icon)
}
