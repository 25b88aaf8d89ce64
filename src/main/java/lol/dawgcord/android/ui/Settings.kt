/*
 * Keeps boolean user settings as JSON values nested under category objects inside the view model's
 * settings, and maps a settings route's page string to the composable that draws it. Reads fall
 * back to the caller's default; writes go through the view model's updateSettings for one
 * category.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.ui.nav.Route

// ── Shared bits ───────────────────────────────────────────────────────────────

internal val standingSteps = listOf(
    100 to "All good!",
    200 to "Limited",
    300 to "Very limited",
    400 to "At risk",
    500 to "Suspended",
)

// ── Settings persistence helpers ──────────────────────────────────────────────

// User settings are grouped by category: category → { key → JSON value }.
fun AppViewModel.settingBool(category: String, key: String, default: Boolean): Boolean =
    ((settings?.get(category) as? JsonObject)?.get(key) as? JsonPrimitive)?.content?.toBooleanStrictOrNull()
        ?: default

fun AppViewModel.setSettingBool(category: String, key: String, value: Boolean) {
    // Adding the pair to the map replaces any earlier value under key and keeps the other keys,
    // and the result is wrapped as a fresh JsonObject; a later settingBool read gets "true" or
    // "false" back from it.
    updateSettings(category) { JsonObject(it + (key to JsonPrimitive(value))) }
}

// Picks the settings page named by the route; unknown pages fall back to the main menu.
@Composable
fun SettingsScreen(vm: AppViewModel, route: Route.Settings) {
    // Matching is exact and case-sensitive, so "Chat" or "chat " opens the main menu.
    when (route.page) {
        "chat" -> ChatSettingsPage(vm)
        "voice" -> VoiceSettingsPage(vm)
        "connections" -> ConnectionsSettingsPage(vm)
        "notifications" -> NotificationsPage(vm)
        "privacy" -> PrivacyPage(vm)
        "language" -> LanguagePage(vm)
        "advanced" -> AdvancedPage(vm)
        "encryption" -> EncryptionPage(vm)
        "updates" -> UpdatesPage(vm)
        "devices" -> DevicesPage(vm)
        "account" -> AccountSettingsPage(vm)
        "data" -> DataPrivacyPage(vm)
        "qr" -> QrScanPage(vm)
        "appearance" -> AppearanceSettingsPage(vm)
        "theme" -> AppThemePage(vm)
        "icon" -> AppIconPage(vm)
        "accessibility" -> AccessibilityPage(vm)
        "instance-invites" -> InstanceInvitesPage(vm)
        "standing" -> StandingPage(vm)
        "tag" -> ServerTagPage(vm)
        else -> SettingsMain(vm)
    }
}
