/*
 * Builds slash-command suggestions for a channel's composer from the query typed after the slash.
 * commandHits splits the query on spaces. A lone token prefix-matches top-level commands across
 * all apps. Later tokens are resolved into an option path through CommandInput, which yields
 * either the runnable command or the subcommands under the resolved parent via subcommandHits.
 * CommandSuggestions shows the cached command list for the channel, swaps in the result of
 * CommandIndex.load when it returns, and renders up to 25 hits that report the tapped one through
 * onPick.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.CommandInput
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.DC

/** Icon id → CDN URL (64px), or null when the app has no icon. */
fun appIconUrl(vm: AppViewModel, appId: String, icon: String?): String? {
    // For example, appId "7" and icon "ab" give the CDN base followed by
    // "/app-icons/7/ab.png?size=64".
    val h = icon ?: return null
    return "${vm.endpoints.cdn}/app-icons/$appId/$h.png?size=64"
}

/** When the typed path ends at a subcommand level, list the subcommands matching the prefix as suggestions (groups expand to their subcommands). */
private fun subcommandHits(app: AppCommands, c: JsonObject, base: List<JsonObject>, prefix: String): List<CommandHit> {
    // The options reached by following base from c; anything other than a subcommand level yields
    // no suggestions.
    val within = CommandInput.options(c, base)
    if (!CommandInput.isSubcommandLevel(within)) return emptyList()
    // Option names are matched case-insensitively. A type 2 option contributes one hit per child,
    // with path base + group + child; any other option contributes a single hit with path base +
    // option.
    return within.filter { str(it, "name").orEmpty().startsWith(prefix, ignoreCase = true) }
        .flatMap { o ->
            if (CommandInput.type(o) == 2) (o.arr("options")?.objects().orEmpty()).map { s -> CommandHit(app, c, base + o + s) }
            else listOf(CommandHit(app, c, base + o))
        }
}

/** Prefix-match commands as the user types, walking subcommand/group paths. No typed first char yet lists every command (browse). */
fun commandHits(apps: List<AppCommands>, query: String): List<CommandHit> {
    // Splitting on a single space keeps a trailing empty token, so "ban " gives ["ban", ""] and
    // lists every subcommand of ban, while "ban" alone stays in the top-level branch.
    val parts = query.split(' ')
    val root = parts.first().lowercase()
    // Commands with no "type" field count as type 1, so they are included here.
    val roots = apps.flatMap { a -> a.commands.filter { (it.int_("type") ?: 1) == 1 }.map { a to it } }
    // An empty query gives an empty root, which every name starts with, so all top-level commands
    // are listed.
    if (parts.size == 1) return roots.filter { str(it.second, "name").orEmpty().startsWith(root) }.map { CommandHit(it.first, it.second, emptyList()) }
    val rest = parts.drop(1)
    // Past the first token the root must equal the command name exactly, ignoring case, not merely
    // start with it.
    return roots.filter { str(it.second, "name").equals(root, ignoreCase = true) }.flatMap { (app, c) ->
        val typed = rest.filter { it.isNotEmpty() }
        // Empty tokens are dropped, so repeated spaces do not add empty steps to the path.
        val full = CommandInput.typedPath(c, typed)
        // Full path reaches a runnable command: show it.
        if (full != null && full.isNotEmpty() && !CommandInput.isSubcommandLevel(CommandInput.options(c, full))) listOf(CommandHit(app, c, full))
        else {
            // All tokens but the last form the parent path, and the last token (possibly empty) is
            // the prefix. If the parent cannot be resolved, this command adds no hits.
            val parent = CommandInput.typedPath(c, rest.dropLast(1)) ?: return@flatMap emptyList()
            subcommandHits(app, c, parent, rest.last())
        }
    }
}

@Composable
fun CommandSuggestions(vm: AppViewModel, channel: Channel, query: String, onPick: (CommandHit) -> Unit) {
    val p = DC.p
    // Hold the loaded list in state so the list recomposes when the async load lands.
    var apps by remember(channel.id) { mutableStateOf(CommandIndex.cached(channel.id)) }
    LaunchedEffect(channel.id) { apps = CommandIndex.load(vm, channel) }
    // At most 25 rows are built, however many commands match.
    val hits = commandHits(apps.orEmpty(), query).take(25)
    // With no hits nothing is drawn, so the panel disappears while the query matches nothing.
    if (hits.isEmpty()) return
    LazyColumn(
        Modifier.fillMaxWidth().heightIn(max = 280.dp).padding(horizontal = 8.dp).clip(RoundedCornerShape(12.dp))
            .background(p.surfaceHigher).border(0.5.dp, p.border, RoundedCornerShape(12.dp)),
    ) {
        item {
            Text("/ commands", color = DC.p.muted, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp))
        }
        // Rows are keyed by each hit's key, so rows keep their identity as the query narrows the
        // list.
        items(hits, key = { it.key }) { h ->
            Row(Modifier.fillMaxWidth().clickable(onClick = { onPick(h) }).padding(horizontal = 10.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(vm, h.app, 32.dp)
                Column(Modifier.weight(1f).padding(start = 10.dp)) {
                    Text(h.title, color = p.text, fontSize = 13.sp, fontFamily = FontFamily.Monospace)
                    h.description?.let { Text(it, color = p.muted, fontSize = 11.sp, maxLines = 1) }
                }
                // The owning app's name is shown so that commands with the same name from
                // different apps can be told apart.
                Text(h.app.name, color = p.muted, fontSize = 10.sp)
            }
        }
    }
}
