/*
 * Renders the localized "Create" text as a row child, in the palette's brand text colour with
 * semi-bold weight.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RowScope.CreateLabel(palette: Palette) {
    Text(t("Create"), color = palette.brandText, fontWeight = FontWeight.SemiBold)
}
