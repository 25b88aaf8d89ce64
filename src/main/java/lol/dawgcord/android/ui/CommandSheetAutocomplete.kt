/*
 * Hands an autocomplete request for option name to the view model, passing along the subcommand
 * path held in path when the call starts.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel

@Suppress("LambdaBody")
private suspend fun commandSheetAutocomplete(
    model: AppViewModel,
    channel: Channel,
    commands: AppCommands,
    command: JsonObject,
    level: List<JsonObject>,
    values: CommandValues,
    name: String,
    path: MutableState<List<JsonObject>>,
) = model.commandAutocomplete(channel, commands, command, path.value, level, values, name)
