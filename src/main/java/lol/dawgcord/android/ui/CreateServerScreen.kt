/*
 * Walks the user through creating a server: choosing a starting template, then naming it and
 * picking an icon. A saveable step value decides which page is drawn. The template index chosen on
 * the first page decides which extra text channels are made once the server exists. Creating goes
 * through vm.createServer, whose callback closes the create screens and then requests each
 * template channel in the selected guild.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Park
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** Starting points for a new server: each makes these text channels besides the default one. */
private val templates
    get() = listOf(
        Template(t("Gaming"), Icons.Filled.SportsEsports, listOf("clips-and-highlights", "looking-for-group")),
        Template(t("School Club"), Icons.Filled.School, listOf("announcements", "resources", "meeting-plans")),
        Template(t("Study Group"), Icons.Filled.MenuBook, listOf("notes-resources", "homework-help", "session-planning")),
        Template(t("Friends"), Icons.Filled.Favorite, listOf("games", "music")),
        Template(t("Artists & Creators"), Icons.Filled.Brush, listOf("showcase", "ideas-and-feedback")),
        Template(t("Local Community"), Icons.Filled.Park, listOf("announcements", "resources", "events")),
    )

/** Creates a server in two steps: pick a template (or none), then name it and give it an icon. */
@Composable
fun CreateServerScreen(vm: AppViewModel) {
    val p = DC.p
    // Step 0 is the template page, step 1 the customize page.
    var step by rememberSaveable { mutableStateOf(0) }
    // -1 means no template, so getOrNull yields null and no extra channels are made.
    var templateIndex by rememberSaveable { mutableStateOf(-1) }
    // templates is a getter, so the list and its translated names are rebuilt on each access.
    val template = templates.getOrNull(templateIndex)
    if (step == 0) {
        Page(t("Create Your Server"), onBack = { vm.nav.pop() }) {
            Text(t("Your server is where you and your friends hang out. Make yours and start talking."), color = p.muted, fontSize = 15.sp)
            Group {
                SettingsRow(t("Create My Own"), icon = Icons.Filled.Add, onClick = { templateIndex = -1; step = 1 })
            }
            Group(title = t("Start from a template")) {
                templates.forEachIndexed { i, tp -> SettingsRow(tp.name, icon = tp.icon, onClick = { templateIndex = i; step = 1 }) }
            }
            Group(title = t("Have an invite already?")) {
                SettingsRow(t("Join a Server"), onClick = { vm.nav.replaceTop(Route.JoinServer) })
            }
        }
        // Step 0 stops here, so the state below exists only on the customize page; going back
        // drops it, and returning starts with the default name and no icon.
        return
    }
    // The default name follows the user's display name; for example, "Sam" gives "Sam's server" in
    // English.
    var name by rememberSaveable { mutableStateOf(t("%s's server", vm.me?.displayName.orEmpty())) }
    // Not saveable, so a recreated screen loses the chosen icon.
    var icon by remember { mutableStateOf<Uri?>(null) }
    var busy by remember { mutableStateOf(false) }
    // A picked image replaces icon and shows in the circle below.
    val pick = rememberCroppingImagePicker(1f, true) { icon = it }
    Page(t("Customize Your Server"), onBack = { step = 0 }) {
        Text(t("Give your new server a personality with a name and an icon. You can always change it later."),
            Modifier.fillMaxWidth(), color = p.muted, fontSize = 15.sp, textAlign = TextAlign.Center)
        Box(Modifier.fillMaxWidth().padding(vertical = 16.dp), contentAlignment = Alignment.Center) {
            Box(Modifier.size(88.dp).clip(CircleShape).border(2.dp, p.iconMuted, CircleShape).clickable(onClick = pick), contentAlignment = Alignment.Center) {
                val chosen = icon
                if (chosen != null) AsyncImage(chosen, null, Modifier.size(88.dp).clip(CircleShape), contentScale = ContentScale.Crop)
                else Text(t("UPLOAD"), color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
        // Names are cut to 100 characters.
        Group(title = t("Server Name")) { DTextField(name, { name = it.take(100) }) }
        Text(t("By creating a server, you agree to Dawgcord's Community Guidelines."), color = p.muted, fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        DButton(t("Create Server"), {
            // Stays true until the create callback runs, which keeps the button disabled and
            // showing its loading state.
            busy = true
            // Read before the call, so the callback uses the template chosen at the time of the
            // tap.
            val channels = template?.channels.orEmpty()
            vm.createServer(name, icon) {
                busy = false
                // Pops every top route that is the create or add server screen, so going back
                // doesn't return to them.
                vm.nav.popWhile { it is Route.CreateServer || it is Route.AddServer }
                // The channels go to whichever guild is selected when the callback runs, each with
                // the fixed arguments 0, null and false and an empty completion; the requests are
                // fired one after another without waiting on each other.
                vm.selectedGuildId?.let { gid -> channels.forEach { c -> vm.createChannel(gid, c, 0, null, false) {} } }
            }
        }, Modifier.fillMaxWidth(), enabled = name.isNotBlank() && !busy, loading = busy)
    }
}
