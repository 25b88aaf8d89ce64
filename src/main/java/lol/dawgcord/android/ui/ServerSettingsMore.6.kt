/*
 * Lists a guild's followed announcement channels by fetching its webhooks, keeping those of type
 * 2, and showing each with a delete button. The tick counter drives loading: a successful delete
 * bumps tick, which reruns the fetch effect and refreshes the list from the server.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Campaign
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun FollowedChannelsPage(model: AppViewModel, guild: Guild) {
  val p = DC.p

  // Remembered across recompositions and replaced only on a successful fetch, so a failed reload
  // keeps the previous rows on screen.
  val hooks = remember { mutableStateListOf<JsonObject>() }
  var tick by remember { mutableStateOf(0) }
  // Set once the first attempt finishes, whether it succeeded or failed, and never reset, so later
  // reloads keep showing the old list rather than the loading indicator.
  var loaded by remember { mutableStateOf(false) }

  LaunchedEffect(tick) {
    // Webhooks with no type are counted as 0 and so are dropped.
    runCatching { model.rest.guildWebhooks(guild.id) }.onSuccess { all ->
      hooks.clear()
      // Only webhooks of type 2 are followed channels.
      hooks.addAll(all.filter { (it.int_("type") ?: 0) == 2 })
    }
    loaded = true
  }

  Page(
    title = t("Channels Followed"),
    onBack = { model.nav.pop() },
  ) {
    Text(
      t("Announcement channels from other servers that post into this one. Follow a channel from its announcement messages."),
      color = p.muted, fontSize = 14.sp, modifier = Modifier.padding(vertical = 8.dp),
    )
    when {
      !loaded -> Loading()
      hooks.isEmpty() -> EmptyState(t("You aren't following any channels"), icon = Icons.Filled.Campaign)
      else -> Group {
        val scope = rememberCoroutineScope()
        hooks.forEach { hook ->
          val id = hook.str("id").orEmpty()
          Item(
            title = hook.str("source_guild_name").orEmpty(),
            icon = Icons.Filled.Campaign,
            subtitle = hook.str("channel_name")?.let { "#$it" },
            trailing = {
              MiniButton(t("Delete"), onClick = {
                scope.launch {
                  // On success, tick++ restarts the effect so the row disappears only after a
                  // fresh fetch. On failure a toast is shown and the list stays unchanged.
                  runCatching { model.rest.deleteWebhook(id) }
                    .onSuccess { tick++ }
                    .onFailure { model.toast(t("Couldn't delete")) }
                }
              }, kind = ButtonKind.DANGER)
            },
          )
        }
      }
    }
  }
}
