/*
 * Shows the "/" commands sheet for one channel and turns option-validation problems into
 * translated messages. AppsSheet starts from the channel's cached command index, then replaces it
 * with whatever CommandIndex.load returns once the effect runs. A null list shows a loading view,
 * an empty list shows an empty state, and anything else fills one scrolling column: a header row
 * for each app, followed by that app's chat-input commands. Tapping a command passes the app and
 * the command's raw JSON to onPick. problemText stands apart from the sheet and maps each
 * OptionProblem case to a translated string.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material3.Surface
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
import lol.dawgcord.android.data.OptionProblem
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * The "/" commands sheet: the slash commands available in this channel, grouped by app.
 */
@Composable
fun AppsSheet(
    vm: AppViewModel,
    channel: Channel,
    onDismiss: () -> Unit,
    onPick: (AppCommands, JsonObject) -> Unit,
) {
    val p = DC.p
    // Keying remember on channel.id resets the state when the channel changes, so the sheet starts
    // from the new channel's cached list instead of showing the previous channel's apps.
    var apps by remember(channel.id) { mutableStateOf(CommandIndex.cached(channel.id)) }
    // The effect restarts whenever channel.id changes and is cancelled when the sheet leaves
    // composition. Its result overwrites apps, which redraws the sheet.
    LaunchedEffect(channel.id) {
        apps = CommandIndex.load(vm, channel)
    }
    DSheet(onDismiss = onDismiss) {
        Text(
            text = t("Apps"),
            color = p.header,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
        // Copying the delegated var into a local lets the null check below smart-cast it. A
        // property read through `by` cannot be smart-cast, so isEmpty and the loop would not
        // compile on apps directly.
        val list = apps
        when {
            // Null means nothing is known yet. An empty list means the load finished with no apps,
            // which gets its own message.
            list == null -> Loading()
            list.isEmpty() -> EmptyState(
                t("No apps here yet"),
                t("Apps added to this server or to your account show their commands here."),
                Icons.Filled.Apps
            )
            else -> LazyColumn(modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp)) {
                // Every app adds a header item and then its command items to the same LazyColumn.
                // The column is capped at 520dp tall and scrolls past that.
                for (app in list) {
                    // The "a:" and "c:" prefixes keep app keys and command keys apart inside one
                    // LazyColumn, where every key must be unique. For example, app id 5 becomes
                    // "a:5" and a command with id 5 becomes "c:5".
                    item(key = "a:" + (app.appId)) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 12.dp, top = 10.dp, bottom = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // If the user lookup finds nothing, meta is null: the avatar gets no
                            // URL, and both the avatar and the label fall back to app.name.
                            val meta = vm.user(app.appId)
                            Avatar(meta?.let { vm.endpoints.avatar(it, 48) }, meta?.displayName ?: app.name, 24.dp)
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = meta?.displayName ?: app.name,
                                color = p.header,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(6.dp))
                            Box(
                                modifier = Modifier.clip(RoundedCornerShape(3.dp)).background(p.brand).padding(horizontal = 5.dp, vertical = 1.dp)
                            ) {
                                Text(
                                    text = t("APP"),
                                    color = androidx.compose.ui.graphics.Color.Black,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                    }
                    // Only chat-input commands; a command without a type counts as one.
                    val slashCommands = app.commands.filter { (it.int_("type") ?: 1) == 1 }
                    // Each row's key comes from the command's "id" field, and a missing id becomes
                    // an empty suffix.
                    items(slashCommands, key = { "c:" + (it.str("id") ?: "") }) { cmd ->
                        Surface(
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp).clickable { onPick(app, cmd) },
                            color = androidx.compose.ui.graphics.Color.Transparent
                        ) {
                            Column(modifier = Modifier.padding(horizontal = 4.dp, vertical = 7.dp)) {
                                Text(
                                    text = "/" + (cmd.str("name") ?: ""),
                                    color = p.brand,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = FontFamily.Monospace
                                )
                                // When the description is missing or empty, no second line is
                                // drawn, so the row shows only the "/name" line.
                                val description = cmd.str("description") ?: ""
                                if (description.isNotEmpty()) {
                                    Text(
                                        text = description,
                                        fontSize = 12.sp,
                                        color = p.muted,
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
        // This bottom space comes after whichever of the three states was drawn.
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * The when is used as an expression and has no else branch, so it must cover every OptionProblem
 * case, and adding a case means adding a branch here.
 */
internal fun problemText(problem: OptionProblem): String {
    return when (problem) {
        OptionProblem.Required -> t("Required")
        OptionProblem.NotWholeNumber -> t("Enter a whole number")
        OptionProblem.NotNumber -> t("Enter a number")
        is OptionProblem.TooSmall -> t("At least %s", problem.min)
        is OptionProblem.TooBig -> t("At most %s", problem.max)
        is OptionProblem.TooShort -> t("At least %s characters", problem.min.toString())
        is OptionProblem.TooLong -> t("At most %s characters", problem.max.toString())
        OptionProblem.NotAChoice -> t("Pick one of the choices")
    }
}
