package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.t
import kotlinx.serialization.json.JsonObject

/** Submit the report for [target]'s type, with version/variant/name from
 *  [schema], the language, the breadcrumbs in [path] and whichever of
 *  channel/message/guild/user ids the [target] supplied. Marks [sent] on
 *  success, shows a toast on failure and always clears [busy]. */
suspend fun sendReport(
    vm: AppViewModel,
    target: ReportTarget,
    schema: JsonObject,
    path: SnapshotStateList<Int>,
    sent: MutableState<Boolean>,
    busy: MutableState<Boolean>,
) {
    try {
        vm.rest.submitReport(
            target.type,
            buildJsonObject {
                // Fallbacks apply when the schema omits a field; name falls back to the report
                // type.
                put("version", str(schema, "version") ?: "1.0")
                put("variant", str(schema, "variant") ?: "1")
                put("name", str(schema, "name") ?: target.type)
                // Only two languages are reported; anything other than Hungarian is sent as
                // English.
                put("language", if (I18n.isHungarian) "hu" else "en")
                // Node ids in the order they were tapped.
                putJsonArray("breadcrumbs") { for (b in path) add(b) }
                target.channelId?.let { put("channel_id", it) }
                target.messageId?.let { put("message_id", it) }
                target.guildId?.let { put("guild_id", it) }
                val uid = target.userId
                // The same id goes under both keys.
                if (uid != null) {
                    put("reported_user_id", uid)
                    put("user_id", uid)
                }
            },
        )
        // Reached only if submitReport returned without throwing.
        sent.value = true
    } catch (e: Exception) {
        vm.toast = t("Couldn't send the report: %s", errorText(e))
    } finally {
        // Cleared after both success and failure so the submit control is usable again.
        busy.value = false
    }
}
