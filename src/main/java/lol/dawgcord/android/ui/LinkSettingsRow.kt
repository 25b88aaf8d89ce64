/*
 * Shows a link as a settings row with a trailing copy icon that puts the link on the clipboard
 * along with a localized confirmation.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
fun ColumnScope.LinkSettingsRow(link: String, palette: Palette, vm: AppViewModel) {
    // The row gets a null onClick, so copying runs only through the icon. The icon is clipped
    // before clickable, so the ripple stays inside the 32dp circle. Padding comes after clickable,
    // so it shrinks only the drawn glyph and not the tap area.
    SettingsRow(link, enabled = false, trailing = {
        Icon(Icons.Filled.ContentCopy, t("Copy"), modifier = Modifier
            .size(32.dp)
            .clip(CircleShape)
            .clickable { vm.copyToClipboard(link, t("Link copied")) }
            .padding(6.dp), tint = palette.icon)
    }, onClick = null)
}
