package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Server tag page of the settings screen. It loads the guild profiles for the user's
// guilds, keeps those that carry a tag, and draws the page with its loading indicator
// and the list of tags.
@Composable
internal fun ServerTagPage(vm: AppViewModel) {
    val p = DC.p
    // A state map, so each tagged guild appears as soon as its profile loads, in vm.guilds order.
    val tags = remember { mutableStateMapOf<String, JsonObject>() }
    var loading by remember { mutableStateOf(true) }
    // Runs once while the page stays composed, fetching profiles one guild at a time.
    LaunchedEffect(Unit) {
        for (g in vm.guilds) {
            // Guilds whose profile fails to load are skipped
            val gp = runCatching { vm.rest.guildProfile(g.id) }.getOrNull() ?: continue
            // A missing tag yields null, and null == false is false, so only non-blank tags are
            // kept.
            if (str(gp, "tag")?.isBlank() == false) tags[g.id] = gp
        }
        loading = false
    }
    val current = vm.me?.serverTag?.guildId
    Page(t("Server Tag"), onBack = { vm.nav.pop() }) {
        Text(t("Pick a server tag to show next to your name everywhere. Servers set up their tag in Server Settings."), color = p.muted,
            fontSize = 14.sp, modifier = Modifier.padding(vertical = 8.dp))
        if (loading) { Loading() }
        Group {
            // Sending a null guild_id clears the tag; this row is selected whenever the user has
            // none.
            Row4(t("None"), current == null, onClick = {
                vm.adoptServerTag(null)
            })
            for ((gid, gp) in tags) {
                val badge = str(gp, "tag") ?: ""
                Row4("$badge · ${str(gp, "name") ?: "Server"}", current == gid, onClick = {
                    vm.adoptServerTag(gid)
                })
            }
        }
    }
}
