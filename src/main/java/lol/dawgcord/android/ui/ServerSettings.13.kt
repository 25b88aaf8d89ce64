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
    var tag by rememberSaveable { mutableStateOf("") }
    var badge by rememberSaveable { mutableStateOf(0) }
    var primary by rememberSaveable { mutableStateOf(0x5865F2) }
    var secondary by rememberSaveable { mutableStateOf(0xFFFFFF) }
    var loaded by remember { mutableStateOf(false) }
    var hadTag by remember { mutableStateOf(false) }
    val badges = remember { mutableStateListOf<JsonObject>() }
    var pickTarget by remember { mutableStateOf<Int?>(null) }

    LaunchedEffect(guild.id) {
        val pr = model.rest.guildProfile(guild.id)
        // hadTag becomes true only when the stored profile has a tag.
        pr.str("tag")?.let { tag = it; hadTag = true }
        pr.int_("badge")?.let { badge = it }
        // A missing or non-hex value leaves the default colour in place; "#" is optional, so
        // "5865F2" and "#5865F2" both parse to 0x5865F2.
        pr.str("badge_color_primary")?.removePrefix("#")?.toIntOrNull(16)?.let { primary = it }
        pr.str("badge_color_secondary")?.removePrefix("#")?.toIntOrNull(16)?.let { secondary = it }
        // A failed download or a body that is not a JSON array leaves the badge list unchanged
        // instead of aborting the profile load.
        runCatching {
            val bytes = model.rest.download(model.endpoints.cdn + "/clan-badges/preview")
            (Json.parseToJsonElement(String(bytes, Charsets.UTF_8)) as? JsonArray)?.objects()
                ?.filter { it.str("staff_only") != "true" }
        }.getOrDefault(null)?.let { badges.clear(); badges.addAll(it) }
        loaded = true
    }
    // Save stays disabled unless the tag has 2 to 4 letters or digits, e.g. "AB" passes and "A"
    // does not.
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
                            // The page closes only after the patch returns; on an exception it
                            // stays open.
                            model.nav.pop()
                        } catch (e: Exception) {
                            // An exception with no message still shows a toast, with empty text.
                            model.toast(e.message ?: "")
                        }
                    }
                }) { Text(t("Save")) }
        }
    }) {
        // Live preview of the tag badge.
        Card(p.card, 20.dp) {
            Column(Modifier.padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // The preview waits for the profile fetch so the default tag and colours are not
                // shown first.
                if (loaded) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Info(p.text, 12.dp)
                        if (tag.isNotEmpty()) {
                            Spacer(Modifier.width(4.dp))
                            val shape = RoundedCornerShape(12)
                            Row(Modifier.clip(shape)
                                    .background(Color(primary and 0xFFFFFF).copy(alpha = 0.15f))
                                    .border(1.dp, Color(primary and 0xFFFFFF), shape)
                                    .padding(horizontal = 4.dp, vertical = 1.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Badge(badge, size = 10.dp)
                                Spacer(Modifier.width(2.dp))
                                Text(tag, color = Color(primary and 0xFFFFFF), fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(2.dp))
                Text(guild.name, color = p.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
        }
        Spacer(Modifier.height(8.dp))
        Seg(false, listOf("Primary" to ("primary" to null), "Secondary" to ("secondary" to null)),
            selected = 0, on = { _: Int, id: String -> pickTarget = if (id == "primary") 0 else 1 })
        val labels = t("Tag") + " · " + t("Badge")
        // Input is reduced to letters and digits and cut to four characters, so typing "a-b!cde"
        // leaves "abcd".
        DTextField(tag, { tag = it.filter { c -> c.isLetterOrDigit() }.take(4) }, null, labels, "ABCD")
        Spacer(Modifier.height(8.dp)); Text(t("Badge"), color = p.subtle, style = MaterialTheme.typography.labelMedium)
        Grid(badges, maxHeight = 200.dp) { b ->
            val id = b.int_("id")
            // A badge entry without an id keeps the current selection and previews badge 0.
            Cell(id == badge, { badge = id ?: badge }) { Badge(id ?: 0, size = 20.dp) }
        }
    }
    // The picker sheet is shown while a target is set and closing it clears the target.
    pickTarget?.let { idx ->
        ColorPickerSheet(if (idx == 0) primary else secondary, onDismiss = { pickTarget = null }, onPick = { if (idx == 0) primary = it else secondary = it })
    }
}
