/*
 * Sends slash-command interactions to the REST endpoint and turns server replies into picker
 * choices. Autocomplete posts a type 4 interaction carrying the filled-in option values and the
 * focused option's name. It then maps the "choices" of the reply, which fetchAnswer awaits by the
 * same nonce, into pairs. runCommand uploads the file options first, then posts a type 2
 * interaction in which each file option's value is its index in the attachments array. Both
 * requests share the header built by interaction, and small MutableState helpers back choice
 * selection.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.CommandInput
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str

private fun readInput(state: MutableState<String>): String = state.value
private fun readChoices(state: MutableState<List<Pair<String, String>>>): List<Pair<String, String>> = state.value
private fun readCount(state: MutableState<Int>): Int = state.value
private fun writeCount(state: MutableState<Int>, value: Int) { state.value = value }

// Picking a suggested choice fills the input, stores the value and bumps the refresh counter.
private fun onChoiceSelected(
    values: CommandValues,
    name: String,
    state: MutableState<String>,
    version: MutableState<Int>,
    value: String,
) {
    // The counter always increments, for example from 3 to 4, so it changes even when the picked
    // value equals the current input.
    setInputState(state, value)
    values.set(name, value)
    writeCount(version, readCount(version) + 1)
}

/**
 * Shared header for both interaction types; guild_id and session_id are left out when null, as in
 * a channel without a guild.
 */
private fun JsonObjectBuilder.interaction(
    vm: AppViewModel, type: Int, channel: Channel, app: AppCommands, nonce: String,
) {
    put("type", type)
    put("application_id", app.appId)
    channel.guildId?.let { put("guild_id", it) }
    put("channel_id", channel.id)
    vm.gateway.currentSessionId?.let { put("session_id", it) }
    put("nonce", nonce)
}

/** Evaluate an autocomplete-able value on the server for the focused option. */
suspend fun AppViewModel.commandAutocomplete(
    channel: Channel,
    app: AppCommands,
    command: JsonObject,
    path: List<JsonObject>,
    options: List<JsonObject>,
    state: CommandValues,
    focused: String,
): List<Pair<String, String>> {
    // The same nonce goes into the request and into fetchAnswer, which ties this post to the
    // answer awaited below.
    val nonce = Snowflake.now()
    // Build the cross-reference lookup of current option values by their names.
    val all = options.filter { CommandInput.type(it) != 11 }.mapNotNull { opt ->
        opt.str("name")?.let { it to (state.values[it] ?: return@mapNotNull null) }
    }.toMap()

    return coroutineScope {
        // Start listening for the answer before the request goes out.
        val choiceResult = async(start = CoroutineStart.UNDISPATCHED) {
            // UNDISPATCHED runs fetchAnswer on the current thread until it first suspends, before
            // rest.post is called.
            fetchAnswer(nonce)
        }

        rest.post("/interactions", buildJsonObject {
            interaction(this@commandAutocomplete, type = 4, channel = channel, app = app, nonce = nonce)
            putJsonObject("data") {
                // A missing version, id or name is sent as an empty string rather than failing.
                put("version", command.str("version") ?: "")
                put("id", command.str("id") ?: "")
                put("name", command.str("name") ?: "")
                put("type", 1)
                put("options", CommandInput.wrap(path, CommandInput.autocompleteLeaf(options, all, focused)))
            }
        })

        (choiceResult.await()?.arr("choices")?.objects() ?: emptyList()).mapNotNull(CommandInput::choiceOf)
    }
}

/** Send the composed command. */
suspend fun AppViewModel.runCommand(
    channel: Channel,
    app: AppCommands,
    command: JsonObject,
    path: List<JsonObject>,
    options: List<JsonObject>,
    state: CommandValues,
) {
    // Upload attachments first so we can reference them in the interaction body.
    val uploads = options.filter { CommandInput.type(it) == 11 }.mapNotNull { opt ->
        opt.str("name")?.takeIf { it in state.files }
    }
    // getValue cannot throw here because uploads keeps only names present in state.files, and
    // files keeps the order of uploads.
    val files = uploads.map { state.files.getValue(it) }
    val uploaded = rest.uploadCloudAttachments(channel.id, files)

    // The values are copied so that removing attachment entries leaves state.values untouched.
    val values = HashMap(state.values)
    // Replace attachment references with their index in the attachments array.
    options.filter { CommandInput.type(it) == 11 }.forEach { opt ->
        opt.str("name")?.let { values.remove(it) }
    }
    // For uploads [a, b], a becomes "0" and b becomes "1", which match the ids below; a file
    // option with no chosen file keeps no value at all.
    uploads.forEachIndexed { i, name -> values[name] = i.toString() }

    rest.post("/interactions", buildJsonObject {
        interaction(this@runCommand, type = 2, channel = channel, app = app, nonce = Snowflake.now())
        putJsonObject("data") {
            put("version", command.str("version") ?: "")
            put("id", command.str("id") ?: "")
            put("name", command.str("name") ?: "")
            put("type", 1)
            put("options", CommandInput.wrap(path, CommandInput.leaf(options, values)))
            putJsonArray("attachments") {
                files.forEachIndexed { i, file ->
                    addJsonObject {
                        // This id is the index string that option values refer to, and uploaded is
                        // read at the same index as files.
                        put("id", i.toString())
                        put("filename", file.name)
                        put("uploaded_filename", uploaded[i])
                    }
                }
            }
        }
    })
}

private fun setInputState(state: MutableState<String>, value: String) { state.value = value }
