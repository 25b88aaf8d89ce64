/*
 * Draws the auto-mirrored volume icon, which flips in right-to-left layouts, in the theme's strong
 * icon color with no content description.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun VoiceUiVolumeIcon() {
    Icon(
        Icons.AutoMirrored.Filled.VolumeUp, null,
        tint = DC.p.iconStrong,
    )
}
