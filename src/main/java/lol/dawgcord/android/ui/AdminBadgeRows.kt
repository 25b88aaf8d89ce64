/*
 * Turns each badge JSON object into a non-clickable SettingsRow, taking its title, subtitle and
 * leading image from that object's fields and building the image URL from the view model's CDN
 * base.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.ui.theme.Palette

// The badge rows, each with its icon and how many people hold it.
@Composable
internal fun AdminBadgeRows(badges: List<JsonObject>, p: Palette, vm: AppViewModel) {
    for (b in badges) {
        // The title falls back from description to id, and to an empty string when both are
        // missing.
        val badgeName = str(b, "description") ?: (str(b, "id") ?: "")
        // Stays null when "holders" is absent, so the row shows no subtitle rather than a zero
        // count.
        val holders = int_(b, "holders")?.let { plural(it, "%d person has it", "%d people have it") }
        SettingsRow(
            title = badgeName,
            subtitle = holders,
            leading = {
                val raw = str(b, "icon")
                val base = raw?.let { vm.endpoints.cdn + "/badge-icons/" + it + ".png" }
                if (base != null) {
                    // For an icon value of abc, the URL is the CDN base followed by
                    // /badge-icons/abc.png.
                    AsyncImage(base, null, modifier = Modifier.size(30.dp))
                } else {
                    // No icon on the CDN: fall back to a generic badge glyph.
                    Icon(Icons.Filled.WorkspacePremium, null, Modifier.size(30.dp), tint = p.icon)
                }
            },
            onClick = null,
        )
    }
}
