package lol.dawgcord.android.ui

import androidx.compose.ui.graphics.Color
import androidx.lifecycle.viewModelScope
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.GuildEmoji
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Role
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.VoiceState
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route

// Read-only lookups over the view model's state: entities by id, names, permissions, roles.

fun AppViewModel.guildById(id: String?): Guild? = id?.let { g -> guilds.firstOrNull { it.id == g } }

fun AppViewModel.channelById(id: String?): Channel? {
    id ?: return null
    dms.firstOrNull { it.id == id }?.let { return it }
    for (g in guilds) g.channels.firstOrNull { it.id == id }?.let { return it }
    return null
}

fun AppViewModel.userById(id: String): User? = users[id] ?: if (id == me?.id) me else null

/** A user known to the app: app commands use it for an application's bot user. */
fun AppViewModel.user(id: String): User? = userById(id)

fun AppViewModel.guildName(guildId: String): String = guildById(guildId)?.name.orEmpty()

fun AppViewModel.guildChannelsAll(guildId: String): List<Channel> = guildById(guildId)?.channels.orEmpty()

fun AppViewModel.iconUrlRequest(g: Guild): String? = endpoints.guildIcon(g)

/** The cached member; one that isn't cached is fetched once, and shows up when it arrives. */
fun AppViewModel.member(guildId: String?, userId: String): Member? {
    guildId ?: return null
    guildMembers[guildId]?.get(userId)?.let { return it }
    if (guildById(guildId) != null && memberRequests.add("$guildId/$userId")) viewModelScope.launch {
        runCatching { rest.member(guildId, userId) }.getOrNull()?.let { putMember(guildId, it) }
    }
    return null
}

fun AppViewModel.memberRevOf(guildId: String): Int = memberRevs[guildId] ?: 0

/** The freshest cached copy of [m]. */
fun AppViewModel.stableMember(guildId: String, m: Member): Member = guildMembers[guildId]?.get(m.userId) ?: m

/** The name to show for [userId]: server nickname, friend nickname, display name. */
fun AppViewModel.nameIn(guildId: String?, userId: String): String =
    guildId?.let { guildMembers[it]?.get(userId)?.nick?.takeIf(String::isNotBlank) }
        ?: relationships[userId]?.nickname?.takeIf(String::isNotBlank)
        ?: (userById(userId) ?: guildId?.let { guildMembers[it]?.get(userId)?.user })?.displayName
        ?: t("Unknown User")

/** Avatar URL in a server: the member's server avatar, else the user's own. */
fun AppViewModel.avatarIn(guildId: String?, userId: String): String {
    val m = guildId?.let { guildMembers[it]?.get(userId) }
    m?.avatar?.let { return endpoints.memberAvatar(guildId!!, userId, it) }
    return (userById(userId) ?: m?.user)?.let { endpoints.avatar(it) } ?: endpoints.defaultAvatar(userId)
}

fun AppViewModel.statusOf(userId: String): String =
    if (userId == me?.id) myStatus.let { if (it == "invisible") "offline" else it } else presences[userId]?.status ?: "offline"

fun AppViewModel.isBlocked(userId: String) = relationships[userId]?.type == 2
fun AppViewModel.isFriend(userId: String) = relationships[userId]?.type == 1
fun AppViewModel.isIgnored(userId: String) = relationships[userId]?.ignored == true
/** Accounts run by the instance itself can't be replied to. */
fun AppViewModel.isOfficial(user: User): Boolean = user.system

// ── Permissions ─────────────────────────────────────────────────────────────

fun AppViewModel.myRoles(guildId: String): Collection<String> =
    me?.id?.let { guildMembers[guildId]?.get(it)?.roles }.orEmpty()

fun AppViewModel.isOwner(guildId: String): Boolean = me?.id != null && guildById(guildId)?.ownerId == me?.id

fun AppViewModel.guildPerms(guildId: String): Long {
    val g = guildById(guildId) ?: return 0L
    val id = me?.id ?: return 0L
    return Perm.base(g, id, myRoles(guildId))
}

fun AppViewModel.canGuild(guildId: String?, perm: Long): Boolean = guildId != null && Perm.has(guildPerms(guildId), perm)

/** Our permissions in [channel]; everything in DMs. */
fun AppViewModel.channelPerms(channel: Channel): Long {
    val gid = channel.guildId ?: return Perm.ALL
    val g = guildById(gid) ?: return 0L
    val id = me?.id ?: return 0L
    val timedOut = guildMembers[gid]?.get(id)?.timedOut() == true
    return Perm.channel(g, channel, id, myRoles(gid), timedOut)
}

fun AppViewModel.can(channel: Channel, perm: Long): Boolean = Perm.has(channelPerms(channel), perm)

fun AppViewModel.canSee(channel: Channel): Boolean = channel.guildId == null || can(channel, Perm.VIEW_CHANNEL)

// ── Roles and colours ───────────────────────────────────────────────────────

/** [userId]'s roles in [guildId], highest first. */
fun AppViewModel.rolesOf(guildId: String, userId: String): List<Role> {
    val ids = guildMembers[guildId]?.get(userId)?.roles ?: return emptyList()
    return guildById(guildId)?.roles.orEmpty().filter { it.id in ids }.sortedByDescending { it.position }
}

private fun AppViewModel.colored(guildId: String?, roles: Collection<String>): List<Role> =
    guildById(guildId)?.roles.orEmpty().filter { it.id in roles && it.color != 0 }.sortedByDescending { it.position }

/** The colour (0xRRGGBB) of the highest coloured role among [roles]. */
fun AppViewModel.roleColor(guildId: String?, roles: List<String>): Int? = colored(guildId, roles).firstOrNull()?.color

/** [userId]'s name colour in [guildId]. */
fun AppViewModel.roleColor(guildId: String, userId: String): Color? =
    roleColor(guildId, guildMembers[guildId]?.get(userId)?.roles.orEmpty())?.let { Color(0xFF000000.toInt() or it) }

/** The highest coloured role's colours: one, or the stops of its gradient. */
fun AppViewModel.roleColors(guildId: String?, roles: List<String>): List<Int>? =
    colored(guildId, roles).firstOrNull()?.let { listOfNotNull(it.color, it.secondaryColor, it.tertiaryColor) }

/** One colour each for the (up to three) highest coloured roles. */
fun AppViewModel.topRoleColors(guildId: String?, roles: List<String>): List<Int>? =
    colored(guildId, roles).take(3).map { it.color }.takeIf { it.isNotEmpty() }

// ── Notifications, emoji, voice ─────────────────────────────────────────────

fun AppViewModel.isMuted(guildId: String): Boolean = notifySettings[guildId]?.muted == true
fun AppViewModel.toggleMute(guildId: String) = muteGuild(guildId, !isMuted(guildId))

fun AppViewModel.isChannelMuted(channel: Channel?): Boolean =
    channel != null && notifySettings[channel.guildId ?: "@me"]?.channelMuted?.get(channel.id) == true
fun AppViewModel.toggleChannelMuted(channelId: String) { channelById(channelId)?.let { muteChannel(it, !isChannelMuted(it)) } }

fun AppViewModel.allCustomEmojis(): List<GuildEmoji> = guilds.flatMap { it.emojis }
fun AppViewModel.emojiById(id: String): GuildEmoji? = guilds.firstNotNullOfOrNull { g -> g.emojis.firstOrNull { it.id == id } }

/** An image for an emoji picker section key ("g:<guild>" or "c:<category>"). */
data class EmojiSource(val url: String)

fun AppViewModel.emojiForSlug(key: String): EmojiSource? = when {
    key.startsWith("g:") -> guildById(key.removePrefix("g:"))?.emojis?.firstOrNull()?.let { EmojiSource(endpoints.emoji(it.id, it.animated)) }
    key.startsWith("c:") -> emojiCategories.firstOrNull { it.name == key.removePrefix("c:") }?.emojis?.firstOrNull()
        ?.let { EmojiSource(Twemoji.url(it.char)) }
    else -> null
}

/** Our own voice state as the gateway reports it (maybe from another session). */
fun AppViewModel.myVoiceState(): VoiceState? = me?.id?.let { voiceStates[it] }


// ── Admin access ────────────────────────────────────────────────────────────

private fun AppViewModel.adminRoles(): List<String> = meRaw?.arr("roles")?.mapNotNull { el ->
    (el as? JsonPrimitive)?.content ?: ((el as? JsonObject)?.get("id") as? JsonPrimitive)?.content
}.orEmpty()

/** Instance staff (an account with instance roles) can open the admin panel. */
val AppViewModel.canOpenAdmin: Boolean get() = adminRoles().isNotEmpty()

/** Whether our instance roles reach an admin [area] ("users", "guilds", "reports", …). */
@JvmName("accessOn")
fun AppViewModel.access(area: String): Boolean = adminRoles().let { "admin" in it || area in it }

fun access(vm: AppViewModel, area: String) = vm.access(area)

// ── Small formatting / routing helpers ──────────────────────────────────────

/** A moment as "today at 15:04" or a short date and time. */
fun AppViewModel.formatMessageTime(ms: Long): String {
    val zone = ZoneId.systemDefault()
    val at = Instant.ofEpochMilli(ms).atZone(zone)
    val time = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT).withLocale(I18n.javaLocale).format(at)
    return if (at.toLocalDate() == LocalDate.now(zone)) t("today at %s", time)
    else DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT).withLocale(I18n.javaLocale).format(at)
}

/** Where an official account's notice points: the account standing page. */
fun AppViewModel.appealAction() = nav.push(Route.Settings("standing"))

/** A blocked user's notice opens their profile, where they can be unblocked. */
fun AppViewModel.blockedUserAction(user: User) = openProfile(user.id, null)

fun AppViewModel.selectGuild(guildId: String?) {
    selectedGuildId = guildId
    store.putString("lastGuild", guildId)
}

/** Show a server: select it and close whatever is open over the home screen. */
fun goToGuild(vm: AppViewModel, guildId: String) {
    vm.selectGuild(guildId)
    vm.nav.popWhile { true }
}

@JvmName("goToGuildOn")
fun AppViewModel.goToGuild(guildId: String) = goToGuild(this, guildId)

/** The channel last opened in [guildId], if it is still there and visible. */
fun recentChannelIn(vm: AppViewModel, guildId: String): Channel? =
    vm.store.string("lastChannel.$guildId", null)?.let { vm.channelById(it) }?.takeIf { vm.canSee(it) }
