/*
 * Draws an up arrow when the shared state is true and a down arrow when it is false, tinted with
 * the muted icon colour. Reading output.value during composition makes the icon recompose whenever
 * the state changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

import lol.dawgcord.android.ui.theme.DC

internal class CallSettingsSheetArrowIcon(private val output: MutableState<Boolean>) :
    @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        var icon: ImageVector =
            if (output.value) Icons.Filled.KeyboardArrowUp
            else Icons.Filled.KeyboardArrowDown
        // A null contentDescription marks the arrow as decorative for accessibility services.
        Icon(icon, contentDescription = null, tint = DC.p.iconMuted)
    }
}
