/*
 * Picks a 24 dp icon, tinted with the palette's icon color, for an automod rule row from its
 * numeric trigger.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.FilterAlt
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.ui.theme.Palette

/** Trigger glyph for an automod rule row. */
@Composable
fun AutoModTriggerIcon(trigger: Int?, p: Palette) {
    val icon = when (trigger) {
        // Triggers 1 and 6 share the same filter glyph.
        1, 6 -> Icons.Filled.FilterAlt
        5 -> Icons.Filled.AlternateEmail
        else -> Icons.Filled.Report
    }
    // The null content description leaves the glyph unlabeled for accessibility services.
    Icon(icon, null, Modifier.size(24.dp), tint = p.icon)
}
