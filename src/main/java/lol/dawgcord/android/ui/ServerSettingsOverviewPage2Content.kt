/*
 * Draws the Save label in the default text colour when there are unsaved edits, and in the
 * palette's muted colour otherwise.
 */
package lol.dawgcord.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ServerSettingsOverviewPage2Content(dirty: Boolean, palette: Palette) {
    Text(t("Save"), color = if (dirty) Color.Unspecified else palette.muted)
}
