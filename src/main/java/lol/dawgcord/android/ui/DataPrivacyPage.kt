/*
 * Shows the data and privacy settings and whether a copy of the user's data has already been
 * requested. On entry it asks the server for the harvest status and stores the result in
 * `requested`, which it passes to the request row.
 */
package lol.dawgcord.android.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Data & privacy: how data is used, activity sharing, and a copy of all of your data. */
@Composable
fun DataPrivacyPage(vm: AppViewModel) {
    val p = DC.p
    val requested = remember { mutableStateOf(false) }
    // A pending request from before shows as already made.
    LaunchedEffect(Unit) {
        // JsonNull or an empty object counts as no request; any other value, such as a non-empty
        // object or a value that isn't an object, counts as pending. A failed call leaves
        // `requested` false.
        runCatching { vm.rest.harvestStatus() }.onSuccess { requested.value = it != JsonNull && (it as? JsonObject)?.isNotEmpty() != false }
    }
    Page(t("Data & Privacy"), onBack = { vm.nav.pop() }) {
        Text(t("Your messages belong to you. Deleting your account removes them, and encrypted messages can't be read by anyone without your keys."),
            color = p.muted, fontSize = 14.sp)
        Group(title = t("How we use your data")) { DataPrivacyUsageContent(vm) }
        Group(title = t("Activity")) { DataPrivacyActivityContent(vm) }
        Group(footer = t("We'll send a copy of your data to your email when it's ready.")) {
            with(DataPrivacyRequestRow(vm, requested)) { Content() }
        }
    }
}
