/*
 * Runs the chosen command through the view model, using the subcommand path picked so far, and
 * reports the result back to the sheet.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t

/** Runs the command; dismisses the sheet on success, otherwise toasts the error. Always clears [busy]. */
@Suppress("LambdaBody")
private suspend fun runCommandAndReport(
    model: AppViewModel,
    channel: Channel,
    commands: AppCommands,
    command: JsonObject,
    level: List<JsonObject>,
    values: CommandValues,
    path: MutableState<List<JsonObject>>,
    onDismiss: () -> Unit,
    busy: MutableState<Boolean>,
) {
    runCatching {
        // path.value is read once, when the call begins.
        model.runCommand(channel, commands, command, path.value, level, values)
    }.onSuccess { onDismiss() }
        .onFailure { model.setToast(t("The app didn't respond: %s", errorText(it))) }
    // This runs only after onDismiss or the toast, so busy stays true for the whole call.
    busy.value = false
}
