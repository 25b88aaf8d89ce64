/*
 * Chooses which Server Settings view to compose from a navigation route and holds module-internal
 * lists: a preset role color palette and the audit log action type codes offered as filters. The
 * screen function first looks up the guild by the route's id, then picks a sub-page from the
 * route's page string.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

private const val HOLO_PRIMARY = 0xA9C9FF
private const val HOLO_SECONDARY = 0xFFBBEC
private const val HOLO_TERTIARY = 0xFFC3A0

/** Palette of preset role colors. */
internal val roleColors = listOf(
    0x1ABC9C, 0x2ECC71, 0x3498DB, 0x9B59B6, 0xE91E63, 0xF1C40F, 0xE67E22, 0xE74C3C,
    0x95A5A6, 0x607D8B, 0x11806A, 0x1F8B4C, 0x206694, 0x71368A, 0xAD1457, 0xC27C0E,
    0xA84300, 0x992D22, 0x979C9F, 0x546E7A,
)

/** Audit log action types offered as filters. */
internal val auditFilterActions = listOf(
    1, 10, 11, 12, 13, 20, 22, 23, 24, 25, 26, 27, 30, 31, 32, 40,
    41, 42, 50, 51, 52, 60, 61, 62, 72, 73, 74, 75,
)

/**
 * Server Settings. If the route's page names a sub-page, that page fills the screen;
 * otherwise the main settings view is shown.
 */
@Composable
fun ServerSettingsScreen(vm: AppViewModel, route: Route.ServerSettings) {
    // If no guild matches the id, a fallback page with an empty-state message is shown and the
    // function returns early, so no sub-page runs without a guild; its back action pops the
    // navigation stack.
    val guild = vm.guildById(route.guildId) ?: return Page(t("Server Settings"), onBack = { vm.nav.pop() }) { EmptyState(t("Server not loaded.")) }
    // Matches the page string exactly, and any unlisted value falls to the main view. For example,
    // page "role" passes route.arg to RoleEditor (the only branch that reads it), while "xyz"
    // shows ServerSettingsMain.
    when (route.page) {
        "overview" -> OverviewPage(vm, guild)
        "channels" -> ChannelsPage(vm, guild)
        "roles" -> RolesPage(vm, guild)
        "role" -> RoleEditor(vm, guild, route.arg)
        "members" -> MembersPage(vm, guild)
        "bans" -> BansPage(vm, guild)
        "invites" -> InvitesPage(vm, guild)
        "emoji" -> EmojiPage(vm, guild)
        "tag" -> TagEditor(vm, guild)
        "automod" -> AutoModPage(vm, guild)
        "webhooks" -> GuildWebhooksPage(vm, guild)
        "profile" -> ServerProfilePage(vm, guild)
        "apps" -> AppsPage(vm, guild)
        "template" -> TemplatePage(vm, guild)
        "stickers" -> StickersPage(vm, guild)
        "followed" -> FollowedChannelsPage(vm, guild)
        "moderation" -> ModerationSettingsPage(vm, guild)
        "community" -> CommunityPage(vm, guild)
        "integrations" -> IntegrationsPage(vm, guild)
        "audit" -> AuditPage(vm, guild)
        "security" -> SecurityPage(vm, guild)
        "transfer" -> TransferPage(vm, guild)
        else -> ServerSettingsMain(vm, guild)
    }
}
