/*
 * Renders the translated "Remove Icon" label, semibold in the palette's danger colour, as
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
internal fun RowScope.RemoveIconButtonContent(p: Palette) {
    Text(t("Remove Icon"), color = p.danger, fontWeight = FontWeight.SemiBold)
}
