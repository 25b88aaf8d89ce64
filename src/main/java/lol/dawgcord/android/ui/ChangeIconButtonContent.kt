/*
 * Renders the translated "Change Icon" label, semibold in the palette's brand text colour, as
 * row-scoped button content.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
private fun RowScope.ChangeIconButtonContent(p: Palette) {
    Text(t("Change Icon"), color = p.brandText, fontWeight = FontWeight.SemiBold)
}
