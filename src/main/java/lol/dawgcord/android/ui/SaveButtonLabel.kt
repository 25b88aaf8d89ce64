/*
 * Draws the Save text in the brand text color when there are unsaved changes and in the muted
 * color otherwise; enabling is left to the button.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RowScope.SaveButtonLabel(dirty: Boolean, p: Palette) {
    Text(t("Save"),
        color = if (dirty) p.brandText else p.muted,
        fontWeight = FontWeight.SemiBold)
}
