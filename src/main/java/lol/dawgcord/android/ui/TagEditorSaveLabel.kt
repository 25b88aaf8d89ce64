/*
 * Shows the translated "Save" label for the tag editor's save button.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RowScope.TagEditorSaveLabel(valid: Boolean, p: Palette) {
    Text(
        t("Save"),
        color = if (valid) p.brandText else p.muted,
        fontWeight = FontWeight.SemiBold,
    )
}
