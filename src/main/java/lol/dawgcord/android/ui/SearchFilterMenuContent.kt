/*
 * Builds the entries of the search filter dropdown, each of which closes the menu and then either
 * stores a picker key ("from", "mentions" or "in") in picker or hands filters and a date key to
 * pickDate. The channel or conversation entry appears only when the route has no channelId, and
 * dmMode decides its wording.
 */
package lol.dawgcord.android.ui

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AlternateEmail
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Tag
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

/**
 * Contents of the search screen's "Filter results…" dropdown menu.
 * Click handlers are `remember`-hoisted rather than recreated on each recomposition.
 */
@Composable
internal fun ColumnScope.SearchFilterMenuContent(
    palette: Palette,
    route: Route.Search,
    dmMode: Boolean,
    ctx: Context,
    filterMenu: MutableState<Boolean>,
    picker: MutableState<String?>,
    filters: MutableState<SearchFilters>,
) {
        // Non-clickable heading drawn above the entries.
        Text(t("Filter results…"), Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = palette.header, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // Every entry sets filterMenu to false before running its action, so the menu is already
        // closing when a picker or date dialog opens.
        val filterItem: @Composable (String, ImageVector, () -> Unit) -> Unit = { label, icon, action ->
            DropdownMenuItem(text = { Text(label, color = palette.channel) },
                onClick = { filterMenu.value = false; action() },
                leadingIcon = { Icon(icon, null, tint = palette.channelIcon, modifier = Modifier.size(18.dp)) })
        }
        // Remembered with no keys, so the lambda made on first composition is reused on later
        // recompositions.
        filterItem(t("From a specific person"), Icons.Filled.People, remember { { picker.value = "from" } })
        filterItem(t("Mentions someone"), Icons.Filled.AlternateEmail, remember { { picker.value = "mentions" } })
        // A search already scoped to one channel has no use for an "in" filter, so the entry is
        // left out.
        if (route.channelId == null) {
            filterItem(if (dmMode) t("In a specific conversation") else t("In a specific channel"),
                Icons.Filled.Tag, remember { { picker.value = "in" } })
        }
        // Keyed on ctx alone, so a new Context yields a new lambda; filters is captured from the
        // first composition with that ctx.
        filterItem(t("Sent on a date"), Icons.Filled.CalendarMonth, remember(ctx) {
            { pickDate(ctx, filters, "on") }
        })
        // Same pattern as above, with the "before" key.
        filterItem(t("Before a date"), Icons.Filled.CalendarMonth, remember(ctx) {
            { pickDate(ctx, filters, "before") }
        })
        // Same pattern, with the "after" key.
        filterItem(t("After a date"), Icons.Filled.CalendarMonth, remember(ctx) {
            { pickDate(ctx, filters, "after") }
        })
}
