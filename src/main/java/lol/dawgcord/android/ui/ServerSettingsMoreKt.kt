/*
 * Shows a server's integrations, each with a Remove button that deletes it and then refetches the
 * list. A tick counter keys the load effect, so bumping it after a successful delete reruns the
 * GET. The GET's result replaces the contents of a snapshot-state list that the page renders. The
 * spinner shows only until the first fetch finishes, because loaded is never reset, so later
 * reloads keep the old rows visible.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SmartToy
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Bots and Apps page: loads the server's integrations and lists them.
@Composable
fun AppsPage(model: AppViewModel, guild: Guild) {
    val p = DC.p
    val list = remember { mutableStateListOf<JsonObject>() }
    var tick by remember { mutableStateOf(0) }
    var loaded by remember { mutableStateOf(false) }
    // Reruns whenever tick changes. A failed GET leaves the list untouched but still sets loaded,
    // so a failure on first load falls through to the empty state.
    LaunchedEffect(tick) {
        runCatching {
            model.rest.getList("/guilds/${guild.id}/integrations")
        }.onSuccess {
            // Clearing before addAll replaces the rows instead of appending, so a reload after a
            // delete drops the removed app.
            list.clear()
            list.addAll(it)
        }
        loaded = true
    }
    Page(t("Bots and Apps"), { model.nav.pop() }) {
        if (!loaded) Loading()
        else if (list.isEmpty()) EmptyState(
            t("No apps in this server yet"),
            null,
            Icons.Filled.SmartToy,
        ) else Group {
            list.forEachIndexed { i, ig ->
                if (i > 0) Divider()
                Row(
                    Modifier.fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            ig["name"]?.jsonPrimitive?.content ?: "App",
                            color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium,
                        )
                    }
                    // Keyed by the integration id, so when a reload shifts rows, a busy state is
                    // not carried over to a different app at the same position.
                    val acting = remember(ig["id"]) { mutableStateOf(false) }
                    if (acting.value) {
                        CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    } else {
                        // If the row has no id, the click returns before acting is set and nothing
                        // happens.
                        TextButton(onClick = {
                            val id = ig["id"]?.jsonPrimitive?.content ?: return@TextButton
                            acting.value = true
                            model.scope.launch {
                                runCatching { model.rest.delete("/guilds/${guild.id}/integrations/$id") }
                                    .onSuccess { tick++ }
                                // Runs after success or failure alike. A failed delete just brings
                                // the Remove button back with no message.
                                acting.value = false
                            }
                        }) { Text(t("Remove"), color = p.danger, fontSize = 12.sp) }
                    }
                }
            }
        }
    }
}
