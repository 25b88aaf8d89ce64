/*
 * Lets the user search one guild's members and pick one: each change to the typed query restarts a
 * delayed search through the view model, the matches fill a state list that the lazy list draws,
 * and tapping a row hands that member's user id to onPick.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Bottom sheet for picking a guild member: a search field above a list of matching members.
@Composable
fun MemberPickerSheet(vm: AppViewModel, g: Guild, exclude: Set<String> = emptySet(),
                      title: String = t("Add Members"),
                      onDismiss: () -> Unit, onPick: (String) -> Unit) {
    val p = DC.p
    var query by remember { mutableStateOf("") }
    // A snapshot state list, so clearing and refilling it redraws the LazyColumn without replacing
    // the list object.
    val results = remember { mutableStateListOf<Member>() }
    // Debounce keystrokes, then refill with up to 100 matches that are not excluded.
    LaunchedEffect(query) { delay(200); results.clear()
        // Keying the effect on query cancels the pending delay whenever the text changes, so only
        // a query left unchanged for 200 ms reaches the search. Filtering runs before take, so
        // excluded members never use up any of the 100 slots.
        results.addAll(vm.searchGuildMembers(g.id, query).filter { it.userId !in exclude }.take(100)) }
    DSheet(onDismiss) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(title, color = p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(vertical = 8.dp))
            SearchField(query, onValueChange = { query = it }, placeholder = t("Search members"), autoFocus = true)
        }
        LazyColumn(Modifier.fillMaxWidth().height(440.dp)) {
            // Lazy list keys must be unique, so each userId may appear only once in results. The
            // keys keep rows matched to the same members when the list is refilled.
            items(results, key = { it.userId }) { m ->
                Row(Modifier.fillMaxWidth().clickable(onClick = remember(m.userId) { { onPick(m.userId) } }).padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically) {
                    UserAvatar(vm, m.userId, 32.dp, guildId = g.id, user = m.user)
                    // The label comes from nameIn with this guild's id.
                    Text(vm.nameIn(g.id, m.userId), color = p.text, modifier = Modifier.padding(start = 8.dp))
                }
            }
        }
    }
}
