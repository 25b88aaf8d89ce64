/*
 * Builds settings screens: a general bottom-sheet form, the Content & Social privacy page, and a
 * label for encryption status. FormSheet copies its starting field values into state and lets each
 * text field edit its own slot. When Done is pressed it passes all values, in field order, to
 * onSubmit. PrivacyPage reads the friend-request flags from the view model's settings JSON and
 * hands them to the toggle group. Changes go back through updateSettings under the privacy key.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
fun FormSheet(
    title: String,
    fields: List<Pair<String, String>>,
    passwordIndex: Int,
    allPasswords: Boolean = false,
    onDismiss: () -> Unit,
    onSubmit: (List<String>) -> Unit
) {
    val p = DC.p
    // Editable copies of the initial field values, kept across recompositions
    val values = remember { mutableStateListOf(*fields.map { it.second }.toTypedArray()) }
    DSheet(onDismiss = onDismiss) {
        Column(Modifier.padding(16.dp)) {
            Text(title, color = p.header, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(16.dp))
            fields.forEachIndexed { i, (label, _) ->
                DTextField(value = values[i], onValueChange = { values[i] = it }, label = label, isPassword = allPasswords || i == passwordIndex)
                Spacer(Modifier.height(12.dp))
            }
            DButton(text = t("Done"), modifier = Modifier.fillMaxWidth(), onClick = { onSubmit(values.toList()) })
        }
    }
}

@Composable
internal fun PrivacyPage(vm: AppViewModel) {
    val priv = (vm.settings?.get("privacy") as? JsonObject)?.get("friendSourceFlags") as? JsonObject
    // Without stored flags the default is 14; an unreadable value counts as 0
    val flags = if (priv == null) 14 else ((priv["value"] as? JsonPrimitive)?.content?.toIntOrNull() ?: 0)
    Page(t("Content & Social"), onBack = { vm.nav.pop() }) {
        // The callback stores the new number as {"value": v} under friendSourceFlags. The other
        // privacy keys survive because s + pair replaces only that one entry.
        Group(header = t("Friend requests")) { with(PrivacyPageFlagToggles(flags, vm) { m, v -> m.updateSettings("privacy") { s -> JsonObject(s + ("friendSourceFlags" to JsonObject(mapOf("value" to JsonPrimitive(v))))) } }) { invoke() } }
        Group(header = t("Direct Messages"), footer = t("This setting is applied when you join a new server. It does not apply retroactively to your existing servers.")) { with(PrivacyPageMessageToggles(vm)) { invoke() } }
        Group(header = t("Profile")) { with(PrivacyPageStatusToggle(vm)) { invoke() }; ProfileLevelRows(vm, remember { mutableStateOf(null) }) }
        Group(header = t("Blocked Users")) { with(PrivacyPageBlockedList(vm)) { invoke() } }
    }
}

/**
 * Only READY and OFF get their own labels; every other status reads as Locked.
 */
fun e2eeLabel(s: E2ee.Status) = when (s) { E2ee.Status.READY -> t("On"); E2ee.Status.OFF -> t("Off"); else -> t("Locked") }
