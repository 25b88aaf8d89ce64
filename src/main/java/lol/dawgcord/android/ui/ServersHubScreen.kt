/*
 * Builds the full-screen "Add a Server" page: a top bar whose back arrow pops the navigator, then
 * a lazy list holding an intro line, the shared create-or-join buttons and a grouped row that
 * opens server discovery. Every action goes through the view model's navigator, and the screen
 * holds no state of its own.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** "Add a Server": create one, join with an invite, or explore discoverable servers. */
@Composable
fun ServersHubScreen(vm: AppViewModel) {
    val p = DC.p
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Add a Server"), onBack = { vm.nav.pop() })
        // Each item gets a fixed string key ("intro", "buttons", "discover"), so the three entries
        // keep their identity across recompositions.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
            item("intro") {
                Text(t("Servers are where your communities hang out. Create one or join with an invite."),
                    Modifier.padding(bottom = 16.dp), color = p.muted, fontSize = 15.sp)
            }
            // CreateOrJoinRow returns a function value, which is applied here to this item's
            // scope.
            item("buttons") { CreateOrJoinRow(vm).invoke(this) }
            item("discover") {
                Group(Modifier.padding(top = 16.dp)) {
                    // Pushes the Discover route on top of this page, so backing out of it returns
                    // here.
                    SettingsRow(t("Explore Discoverable Servers"), icon = Icons.Filled.Explore, onClick = { vm.nav.push(Route.Discover) })
                }
            }
        }
    }
}
