/*
 * Draws the Save button's text, in the brand colour when dirty and muted otherwise. Because dirty
 * is fixed at construction, a new instance is needed whenever the unsaved-changes flag changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class SaveButtonLabel(
    private val dirty: Boolean,
    private val palette: Palette,
) {
    @Composable
    fun RowScope.Content() {
        Text(
            t("Save"),
            color = if (dirty) palette.brandText else palette.muted,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
