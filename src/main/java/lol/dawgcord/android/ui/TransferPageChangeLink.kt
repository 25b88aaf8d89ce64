/*
 * Renders a semibold, link-coloured "Change" text that sets the shared picking flag to true. The
 * member row uses it so a chosen target can be replaced through the same flag that the "Choose a
 * member" row sets.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class TransferPageChangeLink(
    private val palette: Palette,
    private val picking: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Text(
            text = t("Change"),
            color = palette.link,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickable { picking.value = true },
        )
    }
}
