/*
 * Builds the main settings screen: grouped entries that open settings pages through the navigation
 * stack, plus a search box that filters them. Each entry carries an optional page id, and that id
 * links it both to its route and to the in-page titles that search can match. With an empty or
 * blank query the screen lists every section, a log-out row and a version line. With text, it
 * shows matching entry titles and then matching in-page titles, each hit opening its page through
 * the same go callback. The row helpers at the end draw both lists, placing a divider between
 * rows.
 */
package lol.dawgcord.android.ui

import android.os.Build
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.filled.AccessibilityNew
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.AppShortcut
import androidx.compose.material.icons.filled.Code
import androidx.compose.material.icons.filled.Devices
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.NewReleases
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material.icons.filled.SwitchAccount
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.GradientPresets

@Composable
internal fun SettingsMain(model: AppViewModel) {
    val p = DC.p
    // Remembered per model so the same lambda survives recomposition; the entries' click lambdas
    // are remembered with go as their key, so they are rebuilt only when the model changes.
    val go = remember(model) { { page: String -> model.nav.push(Route.Settings(page)) } }
    // Saveable state keeps the typed query across configuration changes such as rotation.
    var query by rememberSaveable { mutableStateOf("") }
    // Entries given a page id open Route.Settings with that id, and search uses the same id to
    // attach in-page hits to the entry; Switch Accounts has no page and only sets
    // AccountUi.switcher.
    val accountSettings = listOf(
        SettingsEntry(t("Account"), Icons.Filled.Person, page = "account", onClick = remember(go) { { go("account") } }),
        SettingsEntry(t("Switch Accounts"), Icons.Filled.SwitchAccount, onClick = remember { { AccountUi.switcher = true } }),
        SettingsEntry(t("Content & Social"), Icons.Filled.PrivacyTip, page = "privacy", onClick = remember(go) { { go("privacy") } }),
        SettingsEntry(t("Data & Privacy"), Icons.Filled.Shield, page = "data", onClick = remember(go) { { go("data") } }),
        SettingsEntry(t("Devices"), Icons.Filled.Devices, page = "devices", onClick = remember(go) { { go("devices") } }),
        SettingsEntry(t("Connections"), Icons.Filled.Link, page = "connections", onClick = remember(go) { { go("connections") } }),
        SettingsEntry(t("Scan QR Code"), Icons.Filled.QrCodeScanner, page = "qr", onClick = remember(go) { { go("qr") } }),
        SettingsEntry(t("Invite to Dawgcord"), Icons.Filled.PersonAdd, page = "instance-invites", onClick = remember(go) { { go("instance-invites") } }),
        SettingsEntry(t("Encryption"), Icons.Filled.Lock, value = e2eeLabel(model.e2eeStatus), page = "encryption", onClick = remember(go) { { go("encryption") } }),
    )
    // The Shop entry has no page id, so no in-page search hit can be attached to it.
    val storeSupport = listOf(
        SettingsEntry(t("Shop"), Icons.Filled.Storefront,
            onClick = remember(model) { { model.nav.push(Route.Shop) } }),
    )
    // Subtitles are worked out on each recomposition; Language shows no subtitle when no language
    // code equals I18n.locale.
    val content = listOf(
        SettingsEntry(t("Voice & Video"), Icons.Filled.Mic, value = t("Voice Activity"), page = "voice", onClick = remember(go) { { go("voice") } }),
        // Subtitle is the active preset's name, falling back to the base theme's name.
        SettingsEntry(t("Appearance"), Icons.Filled.Palette, value = DC.spec.presetId?.let { id -> GradientPresets.all.firstOrNull { it.id == id }?.let { t(it.name) } } ?: themeName(DC.spec.base), page = "appearance", onClick = remember(go) { { go("appearance") } }),
        SettingsEntry(t("Accessibility"), Icons.Filled.AccessibilityNew, page = "accessibility", onClick = remember(go) { { go("accessibility") } }),
        SettingsEntry(t("Language"), Icons.Filled.Language, value = I18n.languages.firstOrNull { l -> l.code == I18n.locale }?.native, page = "language", onClick = remember(go) { { go("language") } }),
        SettingsEntry(t("Chat"), Icons.AutoMirrored.Filled.Chat, page = "chat", onClick = remember(go) { { go("chat") } }),
        SettingsEntry(t("Notifications"), Icons.Filled.Notifications, page = "notifications", onClick = remember(go) { { go("notifications") } }),
        SettingsEntry(t("App Icon Style"), Icons.Filled.AppShortcut, value = AppIcons.all.firstOrNull { it.id == AppIcons.current(LocalContext.current) }?.let { t(it.name) }, page = "icon", onClick = remember(go) { { go("icon") } }),
        SettingsEntry(t("Advanced"), Icons.Filled.Code, page = "advanced", onClick = remember(go) { { go("advanced") } }),
        SettingsEntry(t("App Updates"), Icons.Filled.SystemUpdate, page = "updates", onClick = remember(go) { { go("updates") } }),
        SettingsEntry(t("What's New"), Icons.Filled.NewReleases,
            onClick = remember(model) { { model.launch { WhatsNewUi.check(model, force = true) } } }),
    )
    // Section order is fixed, and the Instance group with the admin entry is added only while
    // model.canOpenAdmin is true, so search also covers that entry only then.
    val sections = buildList {
        add(t("Account Settings") to accountSettings)
        add(t("Billing Settings") to storeSupport)
        add(t("App Settings") to content)
        if (model.canOpenAdmin) add(t("Instance") to listOf(
            SettingsEntry(t("Admin Panel"), Icons.Filled.AdminPanelSettings, onClick = remember(model) { { model.nav.push(Route.Admin()) } })
        ))
    }
    // The back action pops the navigation stack instead of finishing anything itself.
    Page(t("Settings"), back = remember(model) { { model.nav.pop() } }) {
      Spacer(Modifier.height(4.dp))
      SearchField(query, { query = it }, t("Search"))
      // A query of only spaces counts as empty and shows the normal section list.
      if (query.isNotBlank()) {
        // Trimming lets " chat " match the same entries as "chat".
        val q = query.trim()
        // Case-insensitive substring match on entry titles across all sections; for example "no"
        // matches "Notifications".
        val entryHits = sections.flatMap { it.second }.filter { it.title.contains(q, ignoreCase = true) }
        // Titles inside settings pages that match, leaving out those already listed as entry hits.
        val pageHits = buildList<Triple<String, SettingsEntry?, String>> {
          // For each page id and its titles in the index, the page's own entry, if any, supplies
          // the icon and subtitle for its hits.
          for ((page, titles) in SettingsSearchIndex) {
            // This is null when no entry has this page id, and the hit row then shows no icon and
            // no subtitle.
            val entry = (sections.flatMap { it.second }).firstOrNull { it.page == page }
            // Titles are translated before matching, so the search runs on the words shown in the
            // current language. A title equal to an entry hit is dropped so it does not show
            // twice, but a longer one stays: if "App Icon Style" is an entry hit, an in-page "App
            // Icon" is still listed.
            titles.map { t(it) }.filter {
              it.contains(q, ignoreCase = true)
                && entryHits.none { e -> e.title.equals(it, ignoreCase = true) }
            }.forEach { add(Triple(it, entry, page)) }
          }
        }.distinctBy { it.first + it.third }
        // The empty state shows only when neither list found anything.
        if (entryHits.isEmpty() && pageHits.isEmpty()) {
          EmptyState(t("No results found"), null, Icons.Filled.Search)
        } else {
          // Entry hits come first, drawn like normal section rows, then in-page hits under their
          // own heading.
          if (entryHits.isNotEmpty()) Group(Modifier.padding(top = 12.dp)) { searchEntries(entryHits) }
          if (pageHits.isNotEmpty()) Group(Modifier.padding(top = 12.dp), title = t("In settings pages")) {
            // Hit rows open their page through the same go used by the entries, so they push the
            // same route.
            searchPageMatches(pageHits, go)
          }
        }
      } else {
      // With no query, each section becomes a titled group in the order built above.
      for ((title, items) in sections) {
        Group(title = title) { sectionEntries(items) }
      }
      Group(Modifier.padding(top = 20.dp)) { LogOutRow(model) }
      // The Android release shown is read from the device at runtime.
      Text("Dawgcord 3.0.0 · Android ${Build.VERSION.RELEASE}",
        Modifier.fillMaxWidth().padding(top = 16.dp), color = p.muted, fontSize = 12.sp,
        textAlign = TextAlign.Center)
      }
    }
}

/** Titles shown inside each settings page, by page id, so search can find them (English source text). */
internal val settingsSearchIndex: Map<String, List<String>> = mapOf(
    "chat" to listOf("Double-tap to react", "Quick reaction", "Show emoji reactions on messages", "Swipe to reply", "Swipe further to edit", "When posted as links to chat", "When uploaded directly to Dawgcord"),
    "voice" to listOf("Input Volume", "Output Volume", "Soundboard Volume", "Input Sensitivity", "Voice Processing", "Echo Cancellation", "Noise Suppression", "Automatic Gain Control", "Calls"),
    "notifications" to listOf("Get notifications within Dawgcord", "Message sounds", "Friend requests", "Reactions to my messages", "@here and @everyone", "Show Role Mentions", "Show Indirect Mentions", "Allow running in the background"),
    "accessibility" to listOf("Display Name Styles", "Animate my Nameplate", "Animate my Avatar Decoration"),
    "appearance" to listOf("Theme", "Same as Device Theme", "Show Role Colors in Names", "Classic chat text size", "App Icon"),
    "data" to listOf("Use data to improve Dawgcord", "Request all of my data"),
    "account" to listOf("Username", "Email"),
)

/** Settings entries as rows, divided. */
@Composable
internal fun sectionEntries(entries: List<SettingsEntry>) = entries.forEachIndexed { i, e ->
    if (i > 0) RowDivider()
    // A divider goes between rows but not before the first, so a one-entry list has none.
    SettingsRow(e.title, icon = e.icon, value = e.value, onClick = e.onClick)
}

/**
 * Search results for entries reuse the section row layout, so a hit looks the same as in its
 * section.
 */
@Composable
internal fun searchEntries(entries: List<SettingsEntry>) = sectionEntries(entries)

/** Titles found inside pages: each opens its page, with the page's entry as subtitle. */
@Composable
internal fun searchPageMatches(hits: List<Triple<String, SettingsEntry?, String>>, go: (String) -> Unit) =
    hits.forEachIndexed { i, (title, entry, page) ->
        if (i > 0) RowDivider()
        // Clicking pushes the page id carried in the hit, whether or not a matching entry was
        // found.
        SettingsRow(title, icon = entry?.icon, subtitle = entry?.title, onClick = { go(page) })
    }
