/*
 * Draws the translated "Create" label in semibold text, coloured with the palette's brand text
 * colour, as content inside a row.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RowScope.ChannelsCreateLabel(p: Palette) {
    Text(t("Create"), color = p.brandText, fontWeight = FontWeight.SemiBold)
}
