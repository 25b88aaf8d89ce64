/*
 * Shows a page for editing a guild's tag, badge and two badge colours, and saves them with a PATCH
 * request. A launched effect reads the current profile and the badge preview list into local
 * state. The body composable receives the raw state holders and writes into them. The bottom bar's
 * Save button reads the same state to build the request. A colour picker sheet appears while a
 * pick target is set and writes back into the chosen colour.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.text.Charsets
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

// Edits a server's tag and badge colours; loads the current profile and the badge previews.
@Composable
internal fun TagEditor(model: AppViewModel, guild: Guild) {
    val p = DC.p
    val tagS = rememberSaveable { mutableStateOf("") }; var tag by tagS
    val badgeS = rememberSaveable { mutableStateOf(0) }; var badge by badgeS
    val primaryS = rememberSaveable { mutableStateOf(0x5865F2) }; var primary by primaryS
    val secondaryS = rememberSaveable { mutableStateOf(0xFFFFFF) }; var secondary by secondaryS
    // These four use plain remember, so they are not saved across recreation; the load effect
    // fills them again.
    val loadedS = remember { mutableStateOf(false) }; var loaded by loadedS
    val hadTagS = remember { mutableStateOf(false) }; var hadTag by hadTagS
    val badges = remember { mutableStateListOf<JsonObject>() }
    val pickTargetS = remember { mutableStateOf<Int?>(null) }; var pickTarget by pickTargetS

    // Keyed on the guild id, so the load runs again when the guild changes; profile fields replace
    // the defaults only when present.
    LaunchedEffect(guild.id) {
        val pr = model.rest.guildProfile(guild.id)
        pr.str("tag")?.let { tag = it; hadTag = true }
        pr.int_("badge")?.let { badge = it }
        // For example, "#5865F2" loses its "#" and parses as hex 0x5865F2; a malformed value
        // leaves the current colour unchanged.
        pr.str("badge_color_primary")?.removePrefix("#")?.toIntOrNull(16)?.let { primary = it }
        pr.str("badge_color_secondary")?.removePrefix("#")?.toIntOrNull(16)?.let { secondary = it }
        // A failed download or non-array JSON yields null, which leaves the list untouched;
        // entries whose staff_only reads "true" are dropped.
        runCatching {
            val bytes = model.rest.download(model.endpoints.cdn + "/clan-badges/preview")
            (Json.parseToJsonElement(String(bytes, Charsets.UTF_8)) as? JsonArray)?.objects()
                ?.filter { it.str("staff_only") != "true" }
        }.getOrDefault(null)?.let { badges.clear(); badges.addAll(it) }
        // Set after both loads finish, even when the previews failed.
        loaded = true
    }
    // For example, "AB12" passes, while "A", "ABCDE" and "A-B" fail.
    val tagValid = tag.length in 2..4 && tag.all { it.isLetterOrDigit() }

    Page(t("Server Tag"), { model.nav.pop() }, bottom = {
        val scope = rememberCoroutineScope()
        Bar(model.nav::pop, t("Cancel")) {
            Button(enabled = tagValid,
                onClick = {
                    scope.launch {
                        try {
                            if (tag.isEmpty() && hadTag) model.rest.patch("/guilds/${guild.id}",
                                JsonObject(mapOf("tag" to JsonNull, "clear_tag" to JsonPrimitive(true))))
                            else model.rest.patch("/guilds/${guild.id}", JsonObject(mapOf(
                                "tag" to JsonPrimitive(tag), "badge" to JsonPrimitive(badge),
                                "badge_color_primary" to JsonPrimitive("#%06x".format(primary and 0xFFFFFF)),
                                "badge_color_secondary" to JsonPrimitive("#%06x".format(secondary and 0xFFFFFF)),
                            )))
                            // The page closes only after the request returns without throwing; an
                            // exception shows its message as a toast instead.
                            model.nav.pop()
                        } catch (e: Exception) {
                            model.toast(e.message ?: "")
                        }
                    }
                }) { Text(t("Save")) }
        }
    }) {
        TagEditorBody(model, guild, p, loadedS, badgeS, primaryS, secondaryS, tagS, tagValid, badges, pickTargetS, hadTagS)
    }
    // A target of 0 edits the primary colour and any other value edits the secondary; dismissing
    // resets the target to null, which hides the sheet.
    pickTarget?.let { idx ->
        ColorPickerSheet(if (idx == 0) primary else secondary, onDismiss = { pickTarget = null }, onPick = { if (idx == 0) primary = it else secondary = it })
    }
}
