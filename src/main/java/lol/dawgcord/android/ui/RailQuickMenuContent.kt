/*
 * Shows a floating quick-action menu for one guild over a half-transparent full-screen scrim,
 * placed from the pixel bounds in `at` using the supplied density. The header, a divider and three
 * `QuickRow` entries are stacked in a column. Every row's click handler calls `close`.
 * "Notifications" and "More Options" both set `vm.serverSheetGuildId` to `gid`, and only
 * "Notifications" also raises `RailUi.openNotify`.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun RailQuickMenuContent(
    close: () -> Unit,
    density: Density,
    palette: Palette,
    at: Rect,
    guild: Guild,
    vm: AppViewModel,
    gid: String,
) {
    // Touching anywhere outside closes the menu.
    Box(
        Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.5f))
            .clickable(remember { MutableInteractionSource() }, indication = null, onClick = close),
        contentAlignment = Alignment.TopStart,
    ) {
        // Anchor: just right of the rail, level with the top of the long-pressed icon.
        val x = with(density) { (at.right.toDp() + 8.dp) }
        // `at` is in pixels, and `toDp` divides by the density. For example, at density 3 an
        // `at.right` of 240px becomes 80dp, plus 8dp gives x = 88dp.
        val y = with(density) { (at.top.toDp()) }
        // The offset moves the column without resizing the scrim. The width is clamped to between
        // 200 and 260dp, whatever the length of the guild name.
        Column(
            Modifier.offset(x, y)
                .widthIn(min = 200.dp, max = 260.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(palette.surfaceHighest)
                .border(1.dp, palette.border, RoundedCornerShape(12.dp))
                // Swallow clicks so a tap on the menu doesn't fall through to the scrim.
                .clickable(remember { MutableInteractionSource() }, indication = null) { },
        ) {
            // The guild name is kept to one line, so a long name ends in an ellipsis and the menu
            // does not grow taller.
            Text(
                guild.name,
                Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                color = palette.header,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // This is a 1dp divider drawn in the border colour, matching the outline of the menu.
            Box(Modifier.fillMaxWidth().height(1.dp).background(palette.border))
            // The guild is marked read before the menu is closed.
            QuickRow(Icons.Filled.DoneAll, t("Mark As Read")) {
                markGuildRead(vm, gid); close()
            }
            // The menu closes first, then the notify flag and the sheet's guild id are set
            // together.
            QuickRow(Icons.Filled.Notifications, t("Notifications")) {
                close(); RailUi.openNotify = true; vm.serverSheetGuildId = gid
            }
            // Opens the server sheet for the selected guild.
            QuickRow(Icons.Filled.Settings, t("More Options")) {
                // This leaves `RailUi.openNotify` untouched, unlike the "Notifications" row.
                close(); vm.serverSheetGuildId = gid
            }
        }
    }
}
