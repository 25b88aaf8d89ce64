/*
 * Draws the auto-mirrored speaker icon at 20 dp in the palette's icon colour, with no content
 * description, so it is decorative; VoiceChannelRows creates and invokes a new instance inside
 * each channel row's icon lambda.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.ui.theme.Palette

/** Leading icon for voice-channel rows. */
internal class VoiceChannelIcon(private val palette: Palette) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.AutoMirrored.Filled.VolumeUp,
            null,
            Modifier.size(20.dp),
            palette.icon,
        )
    }
}
