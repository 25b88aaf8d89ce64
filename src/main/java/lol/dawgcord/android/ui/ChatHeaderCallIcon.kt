/*
 * Draws the call icon with a translated "Start Voice Call" description, tinted with the palette's
 * strong icon color.
 */
package lol.dawgcord.android.ui

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

class ChatHeaderCallIcon(private val palette: Palette) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(DIcons.call, t("Start Voice Call"), tint = palette.iconStrong)
    }
}
