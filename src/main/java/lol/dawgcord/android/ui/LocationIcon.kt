/*
 * Draws a filled location-pin icon, 20 dp square, in the palette's icon colour and with no content
 * description, so accessibility services treat it as decorative; callers invoke an instance like a
 * composable lambda.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.ui.theme.Palette

/** Leading icon for the Somewhere Else row. */
internal class LocationIcon(private val palette: Palette) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            Icons.Filled.LocationOn,
            null,
            Modifier.size(20.dp),
            palette.icon,
        )
    }
}
