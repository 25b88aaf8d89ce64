/*
 * Renders the Create text inside the submit button, muted while the typed name is blank and in the
 * brand colour otherwise.
 */
package lol.dawgcord.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun CreateChannelButtonLabel(
    palette: Palette,
    name: MutableState<String>,
) {
    // Whitespace-only names count as blank, so a name of two spaces stays muted, as the button's
    // enabled check also requires.
    Text(
        t("Create"),
        color = if (name.value.isNotBlank()) palette.brandText else palette.muted,
        fontWeight = FontWeight.SemiBold,
    )
}
