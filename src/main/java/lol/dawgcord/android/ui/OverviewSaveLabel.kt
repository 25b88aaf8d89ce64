/*
 * Draws the "Save" label in semibold. It uses the brand text colour when dirty is true and the
 * muted colour otherwise, so the label looks inactive while nothing has changed.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class OverviewSaveLabel(private val dirty: Boolean, private val palette: Palette) {
    @Composable
    operator fun invoke(scope: RowScope) {
        Text(t("Save"), color = if (dirty) palette.brandText else palette.muted, fontWeight = FontWeight.SemiBold)
    }
}
