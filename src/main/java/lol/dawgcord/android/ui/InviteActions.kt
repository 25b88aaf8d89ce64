/*
 * Draws a row of two round icon buttons for an invite link. One copies the link through the view
 * model and shows a confirmation toast. The other opens the system share sheet with the link as
 * plain text. Each click lambda is remembered and keyed on the values it captures, so it is
 * rebuilt only when the link or those values change. The Context passed as clipboard is used only
 * to start the share activity.
 */
package lol.dawgcord.android.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

internal class InviteActions(
    private val palette: Palette,
    private val vm: AppViewModel,
    private val link: String,
    private val clipboard: Context,
) {
    @Composable
    internal fun Content() {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            // Size comes before padding, so each button keeps a 34 dp circular touch target. The
            // glyph draws in the inner 20 dp, which is 34 minus 7 on each side.
            Icon(
                imageVector = Icons.Filled.ContentCopy,
                contentDescription = t("Copy"),
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .clickable(onClick = remember(vm, link) {
                        {
                            vm.copyToClipboard(link)
                            vm.setToast(t("Invite copied"))
                        }
                    })
                    .padding(7.dp),
                tint = palette.icon,
            )
            Icon(
                imageVector = Icons.Filled.Share,
                contentDescription = t("Share"),
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .clickable(onClick = remember(clipboard, link) { { shareLink(clipboard, link) } })
                    .padding(7.dp),
                tint = palette.icon,
            )
        }
    }
}

// Failures to open the share chooser are ignored.
private fun shareLink(context: Context, link: String) {
    runCatching {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        // The chooser lets the user pick a target app each time instead of using a default.
        context.startActivity(Intent.createChooser(send, t("Share")))
    }
}
