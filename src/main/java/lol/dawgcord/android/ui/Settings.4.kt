/*
 * Builds the Devices settings page, which lists the account's logged-in sessions and lets the user
 * log them out, and maps numeric moderation classification codes to translated labels. The tick
 * counter drives reloading: the LaunchedEffect keyed on it fills the session list from
 * vm.sessions(), and each successful logout increments it, which runs the effect again. Each
 * session's fields are read from its JSON leniently, so a missing or mistyped field shows as "?"
 * or null.
 */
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

@Composable internal fun DevicesPage(vm: AppViewModel) {
  val p = DC.p
  // Refresh key: any change to this value restarts the LaunchedEffect below.
  var tick by remember { mutableStateOf(0) }
  // A snapshot state list, so clearing and refilling it recomposes the rows.
  val sessions = remember { mutableStateListOf<JsonObject>() }
  // Starts true and is only ever set to false, so later refreshes keep showing the old rows until
  // the new ones replace them.
  var loading by remember { mutableStateOf(true) }
  // Runs on first composition and again whenever tick changes. A change during a load cancels that
  // load and starts a new one.
  LaunchedEffect(tick) {
    sessions.clear(); sessions.addAll(vm.sessions())
    loading = false
  }
  Page(t("Devices"), { vm.nav.pop() }) {
    Text(t("Here are all the devices that are currently logged in with your Dawgcord account. You can log out of each one individually or all other devices."), modifier = Modifier.padding(vertical = 8.dp), color = p.muted, fontSize = 14.sp)
    // The spinner sits above the group, and the group is still composed, empty, while loading.
    if(loading) Loading()
    Group {
      val p = DC.p
      val scope = rememberCoroutineScope()
      // A session counts as current only when "current" holds exactly the text "true". A missing
      // field or any other text makes it look like a remote session.
      sessions.forEach { s ->
        val typeOs = { "${((s["client_info"] as? JsonObject)?.get("platform") as? JsonPrimitive)?.content ?: "?"} (${((s["client_info"] as? JsonObject)?.get("os") as? JsonPrimitive)?.content ?: "?"})" }
        // Location may be null when client_info or its location field is missing.
        SettingRow(typeOs(), ((s["client_info"] as? JsonObject)?.get("location") as? JsonPrimitive)?.content) {
          // A successful logout bumps tick, so the list refreshes; a failure shows as a toast.
          Text(if((s["current"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() == true) "(Current)" else t("Log out"), color = if((s["current"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() == true) p.muted else p.danger, fontSize = 14.sp, fontWeight = FontWeight.Medium, modifier = Modifier.clickable { vm.logoutSession((s["id_hash"] as? JsonPrimitive)?.content ?: "") { tick++ } })
        }
      }
      Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp).clickable {
        // The current session is skipped. Each logout runs on its own, so a failure does not
        // stop the rest; the list refreshes after each one that succeeds.
        sessions.forEach { s -> if(!((s["current"] as? JsonPrimitive)?.content?.toBooleanStrictOrNull() ?: false)) vm.logoutSession((s["id_hash"] as? JsonPrimitive)?.content ?: "") { tick++ } }
      }, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
        Text(t("Log out all other devices"), color = p.muted, fontSize = 15.sp, fontWeight = FontWeight.Medium)
      }
    }
  }
}

// Display name for a moderation classification type.
internal fun classificationName(type: Int?): String = when (type) {
  // Codes match exactly. Null and any code not listed fall to the generic label.
  3030 -> t("Spam")
  // Several codes share one label, so each branch lists every code for that label.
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
