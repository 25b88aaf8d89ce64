/*
 * Renders one settings row per guild in the admin guilds JSON, with icon, name and member count,
 * and opens that guild's admin page when a row is tapped.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.ui.nav.Route

internal class AdminGuildsContent(private val o: JsonObject, private val vm: AppViewModel) {
    @Composable fun ColumnScope.Content() {
        o.arr("guilds")?.objects()?.forEach { g ->
            val gid = g.str("id") ?: return@forEach
            // A missing name shows the id as the title, and a missing member_count counts as 0.
            SettingsRow(g.str("name") ?: gid, leading = {
                Avatar(g.str("icon")?.let { vm.endpoints.guildIcon(gid, it, 64) }, g.str("name") ?: "?", 36.dp, shape = RoundedCornerShape(12.dp))
            }, onClick = { vm.nav.push(Route.Admin("guild", gid)) },
                value = plural(g.int_("member_count") ?: 0, "%d Member", "%d Members"))
        }
    }
}
