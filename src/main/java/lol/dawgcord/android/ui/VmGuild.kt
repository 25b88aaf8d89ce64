/*
 * Runs view-model actions in coroutines and turns their failures into toast text. errorText picks
 * a message by exception type and API status. For other API errors it walks the nested "errors"
 * object to find the first message and prefixes a label built from the field path. createServer
 * uses act, converting the optional icon through readDataUri on the IO dispatcher before the REST
 * call.
 */
package lol.dawgcord.android.ui

import android.net.Uri
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import java.io.IOException

/** Run an action with toast feedback (ok on success, else the API error). */
fun AppViewModel.act(ok: String?, after: () -> Unit = {}, block: suspend () -> Unit) {
    viewModelScope.launch {
        try {
            block()
            ok?.let { setToast(it) }
            after()
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine actually cancels instead of toasting.
            // after() runs only when block completes without throwing.
            if (e is CancellationException) throw e
            setToast(errorText(e))
        }
    }
}

fun errorText(e: Throwable): String = when {
    // A 403 with apiCode 50013 gets the fixed text; any other 403 prefers the server's message.
    e is ApiException && e.status == 403 && e.apiCode == 50013 ->
        t("You don't have permission to do that.")
    e is ApiException && e.status == 403 ->
        e.message ?: t("You don't have permission to do that.")
    // Field-level validation: surface the first human message (with a
    // sane label prefix when the field is recognizable) instead of
    // dumping the raw errors-object JSON.
    e is ApiException -> fieldError(e.body)?.let { (field, msg) ->
        "${fieldLabel(field)}: $msg"
    } ?: (e.message ?: t("That didn't work."))
    e is IOException -> t("Couldn't reach %s. Check your connection.", "chat.example")
    else -> e.message ?: t("That didn't work.")
}

/**
 * Depth-first: a node's own first _errors message wins before any child is visited, and non-object
 * children are skipped. For example, {"name":{"_errors":[{"message":"Too long"}]}} yields ("name",
 * "Too long").
 */
private fun JsonObject.fieldErrorWalk(prefix: String): Pair<String, String>? {
    (this["_errors"] as? JsonArray)
        ?.firstOrNull()
        ?.let { it as? JsonObject }
        ?.get("message")?.let { (it as? JsonPrimitive)?.content }
        ?.let { return prefix to it }
    for ((k, v) in this) {
        if (k == "_errors") continue
        val o = v as? JsonObject ?: continue
        o.fieldErrorWalk(if (prefix.isEmpty()) k else "$prefix.$k")?.let { return it }
    }
    return null
}

private fun fieldError(body: JsonObject?): Pair<String, String>? =
    (body?.get("errors") as? JsonObject)?.fieldErrorWalk("")

/**
 * Only the last path segment counts. Unknown keys are humanized, so "guild_icon" becomes "Guild
 * icon".
 */
private fun fieldLabel(field: String): String = when (field.substringAfterLast('.')) {
    "name" -> t("Name")
    "channel_id" -> t("Channel")
    "scheduled_start_time" -> t("Start time")
    "scheduled_end_time" -> t("End time")
    "entity_type" -> t("Event type")
    "description" -> t("Description")
    "location" -> t("Location")
    else -> field.substringAfterLast('.').replace('_', ' ')
        .replaceFirstChar { it.uppercase() }
}

suspend fun AppViewModel.dataUri(uri: Uri): String =
    withContext(Dispatchers.IO) { readDataUri(getApplication(), uri) }

/** Create a server, add it to the rail if it is new, then select it. */
fun AppViewModel.createServer(name: String, icon: Uri?, done: () -> Unit) =
    act(null, { done() }) {
        val created = rest.createGuild(
            name.trim(),
            icon?.let { dataUri(it) },
        )
        // With no id the block returns normally, so done() still runs but nothing is selected.
        val id = str(created, "id") ?: return@act
        Guild.parse(created)?.let { g ->
            if (guilds.none { it.id == g.id }) {
                guilds = guilds + g
                rebuildRail()
            }
        }
        selectGuild(id)
    }
