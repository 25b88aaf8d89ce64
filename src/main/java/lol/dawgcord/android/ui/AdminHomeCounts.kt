/*
 * Shows up to eight admin home counts as cards in a flow row, each with its value and a caption.
 * Cards for users, guilds or reports open the matching admin section when the view model grants
 * access to it.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

internal class AdminHomeCounts(private val counts: JsonObject, private val P: Palette, private val vm: AppViewModel) {
    @Composable fun FlowRowScope.Content() {
        // Only the first eight entries, in the object's iteration order, are shown.
        counts.entries.take(8).forEach { (k, v) ->
            // Admin section a count opens when tapped; both report counts open the reports section
            val target = when (k) { "users" -> "users"; "guilds" -> "guilds"; "reports", "open_reports" -> "reports"; else -> null }
            // weight(1f) shares the space on each flow line equally among the cards placed there.
            Column(Modifier.weight(1f).clip(RoundedCornerShape(14.dp)).background(P.card)
                .then(if (target != null && vm.access(target)) Modifier.clickable { vm.nav.push(Route.Admin(target)) } else Modifier).padding(14.dp)) {
                // Nested objects or arrays show a dash, while a JSON null prints its content
                // "null".
                Text((v as? JsonPrimitive)?.content ?: "–", color = P.header, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                Text(countLabel(k), color = P.muted, fontSize = 12.sp)
            }
        }
    }
}

// Caption of an admin home count by its key; unknown keys show as they are.
private fun countLabel(key: String): String = when (key) {
    "users" -> t("Users")
    "guilds" -> t("Servers")
    "reports" -> t("Reports")
    "open_reports" -> t("Open reports")
    else -> key
}
