package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable private fun PrivacyPage(vm: AppViewModel) {
  val ps = vm.state.settings["privacy"]?.jsonObject
  // A missing or non-integer stored value falls back to bits 0, 2 and 3 set, which is 1 + 4 + 8 =
  // 13.
  val flags = (ps?.get("friendSourceFlags") as? JsonObject)?.get("value")?.jsonPrimitive?.content?.toIntOrNull() ?: ((1 shl 0) or (1 shl 2) or (1 shl 3))
  fun setFlags(value: Int) {
    // Only the friendSourceFlags key is replaced. Other privacy keys are kept, and the number is
    // stored wrapped as {"value": n}.
    vm.updateSettings("privacy") { s -> JsonObject(s + ("friendSourceFlags" to JsonObject(mapOf("value" to JsonPrimitive(value))))) }
  }
  Page(t("Privacy & Safety"), { vm.nav.pop() }) {
    Spacer(Modifier.height(8.dp))
    Group(t("Who can add you as a friend")) {
      // Each toggle sets or clears one bit and leaves the others alone. For example, turning off
      // bit 2 from 13 gives 9.
      ToggleRow(t("Mutual servers"), flags.has(0), { setFlags(if(it) flags or (1 shl 0) else flags and (1 shl 0).inv()) })
      ToggleRow(t("Mutual friends"), flags.has(1), { setFlags(if(it) flags or (1 shl 1) else flags and (1 shl 1).inv()) })
      ToggleRow(t("Anyone"), flags.has(2), { setFlags(if(it) flags or (1 shl 2) else flags and (1 shl 2).inv()) })
      ToggleRow(t("Group chat members (DMs)"), flags.has(3), { setFlags(if(it) flags or (1 shl 3) else flags and (1 shl 3).inv()) })
      ToggleRow(t("Phone contacts"), flags.has(4), { setFlags(if(it) flags or (1 shl 4) else flags and (1 shl 4).inv()) })
    }
    Group(t("Account")) {
      NavRow(t("Devices"), "Manage the devices logged into your Dawgcord account.") { vm.nav.push("devices") }
      NavRow(t("Delete Account"), "Permanently disable and schedule deletion of your Dawgcord account.") { vm.nav.push("deleteAccount") }
    }
    Spacer(Modifier.height(20.dp))
  }
}

@Composable internal fun DevicesPage(vm: AppViewModel) {
  val p = DC.p
  var tick by remember { mutableStateOf(0) }
  val sessions = remember { mutableStateListOf<JsonObject>() }
  var loading by remember { mutableStateOf(true) }
  // Keyed on tick, so incrementing it reloads the list. loading is never set back to true, so
  // reloads show no indicator.
  LaunchedEffect(tick) {
    // Clearing first replaces the list rather than appending duplicates of existing sessions.
    sessions.clear(); sessions.addAll(vm.sessions())
    loading = false
  }
  Page(t("Devices"), { vm.nav.pop() }) {
    Text(t("Here are all the devices that are currently logged in with your Dawgcord account. You can log out of each one individually or all other devices."), modifier = Modifier.padding(vertical = 8.dp), color = p.muted, fontSize = 14.sp)
    if(loading) Loading()
    Group {
      val p = DC.p
      val scope = rememberCoroutineScope()
      sessions.forEach { s ->
        val type = (s["classificationType"] as? JsonPrimitive)?.content?.toIntOrNull()
        val typeOs = { "${classificationName(type)} (${(s["os"] as? JsonPrimitive)?.content ?: "?"})" }
        SettingRow(typeOs(), (s["loginLocation"] as? JsonPrimitive)?.content) {
          // A failed logout is swallowed by runCatching. tick still increments afterwards, so the
          // list refreshes either way.
          Text(if((s["isCurrentSession"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() == true) "(Current)" else t("Log out"), color = if((s["isCurrentSession"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() == true) p.muted else p.danger, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.clickable { scope.launch { runCatching { vm.logoutSession((s["authorizationId"] as? JsonPrimitive)?.content ?: "", notify = true) }; tick++ } })
        }
      }
      Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable {
        // The current session is skipped. Logouts run one after another, and a failure does not
        // stop the rest. The list refreshes once, after all attempts.
        scope.launch { sessions.forEach { s -> if(!((s["isCurrentSession"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: false)) runCatching { vm.logoutSession((s["authorizationId"] as? JsonPrimitive)?.content ?: "", notify = true) } }; tick++ }
      }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(t("Log out all other devices"), color = p.muted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
      }
    }
  }
}

// Display name for a moderation classification type.
internal fun classificationName(type: Int?): String = when (type) {
  // A null type or any code not listed below gets the generic label.
  3030 -> t("Spam")
  220, 320 -> t("Hateful conduct")
  290, 310, 390 -> t("Harassment and bullying")
  210 -> t("Violent content")
  100, 200, 4000 -> t("Sexual content")
  711 -> t("Impersonation")
  720 -> t("Ban evasion")
  4010, 250 -> t("Fraud and scams")
  240 -> t("Illicit goods")
  3010 -> t("Malicious conduct")
  else -> t("Community Guidelines violation")
}
