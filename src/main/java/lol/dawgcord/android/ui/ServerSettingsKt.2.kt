/*
 * Shows a guild's invites on a page whose back action pops navigation. The list is fetched through
 * the model's REST client on first display and again whenever tick changes; InvitesRows draws the
 * rows and receives the tick state itself.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Invite
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun InvitesPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    val invites = remember { mutableStateListOf<Invite>() }
    var loading by remember { mutableStateOf(true) }
    // Held as a state object rather than a plain Int so that a callee given it can change the
    // value.
    val tick = remember { mutableStateOf(0) }
    // Changing tick reloads the invite list.
    LaunchedEffect(tick.value) {
        // If the fetch fails, the earlier list stays as it was; on success it is replaced
        // entirely.
        runCatching { model.rest.guildInvites(guild.id) }.onSuccess {
            invites.clear()
            invites.addAll(it)
        }
        // Runs on success or failure. It is never set back to true, so a reload keeps the old rows
        // instead of showing the spinner.
        loading = false
    }
    Page(t("Invites"), { model.nav.pop() }) {
        if (loading) Loading()
        // After a failed first load, this shows the empty state.
        if (!loading && invites.isEmpty()) EmptyState(t("No invites yet"), icon = Icons.Filled.Link)
        Group {
            InvitesRows(invites, model, p, tick)
        }
    }
}
