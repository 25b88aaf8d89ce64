package lol.dawgcord.android.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.SoundCache
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

// Server, role, app-command, connection, sound and admin actions the screens call on the view model.

// ── Servers, channels, roles ─────────────────────────────────────────────────

/** Re-fetch the server list (after a change the gateway doesn't echo). */
fun AppViewModel.reloadGuilds() {
    viewModelScope.launch {
        runCatching { rest.myGuilds() }.onSuccess { fresh ->
            // The list endpoint has no channels or roles: keep what we have of those.
            guilds = fresh.map { g -> guildById(g.id)?.let { old -> g.copy(channels = old.channels, roles = old.roles.ifEmpty { g.roles }, emojis = old.emojis) } ?: g }
            rebuildRail()
        }
    }
}

/** Save a role's editor: name, colours by [style] (0 solid, 1 gradient, 2 holographic), flags and
 *  permissions; the @everyone role ([everyone]) only has permissions. */
fun AppViewModel.updateRole(
    guildId: String, roleId: String, name: String, color: Int, style: Int, secondary: Int,
    hoist: Boolean, mentionable: Boolean, permissions: Long, everyone: Boolean,
) = editRole(guildId, roleId, buildJsonObject {
    put("permissions", permissions.toString())
    if (everyone) return@buildJsonObject
    put("name", name.trim()); put("hoist", hoist); put("mentionable", mentionable)
    put("color", color)
    putJsonObject("colors") {
        put("primary_color", color)
        put("secondary_color", if (style == 1) secondary else if (style == 2) HOLO[1] else null)
        put("tertiary_color", if (style == 2) HOLO[2] else null)
    }
})

/** The fixed second and third stops of a holographic role (the first is the role's colour). */
private val HOLO = listOf(0, 0xF7B8E6, 0xFFD59E)

/** Move the role at index [from] of the editable list (highest first, without @everyone) to [to]. */
fun AppViewModel.reorderRole(guildId: String, from: Int, to: Int) {
    val roles = guildById(guildId)?.roles.orEmpty().filter { it.id != guildId }.sortedByDescending { it.position }.toMutableList()
    if (from !in roles.indices || to !in roles.indices) return
    roles.add(to, roles.removeAt(from))
    reorderRoles(guildId, roles)
}

/** Move a channel one place up ([delta] -1) or down (+1) among its siblings. */
fun AppViewModel.moveChannel(guildId: String, channelId: String, delta: Int) {
    val g = guildById(guildId) ?: return
    val c = g.channels.firstOrNull { it.id == channelId } ?: return
    val siblings = g.channels.filter { it.parentId == c.parentId && it.isCategory == c.isCategory && !it.isThread }
        .sortedWith(compareBy<Channel> { it.position }.thenBy { it.id.length }.thenBy { it.id }).toMutableList()
    val i = siblings.indexOf(c)
    if (i + delta !in siblings.indices) return
    siblings.add(i + delta, siblings.removeAt(i))
    moveChannels(guildId, siblings.mapIndexed { idx, ch -> Triple(ch.id, idx, ch.parentId) })
}

fun AppViewModel.setGuildRainbowRoles(guildId: String, on: Boolean) {
    val g = guildById(guildId) ?: return
    val features = if (on) (g.features + "RAINBOW_ROLES").distinct() else g.features - "RAINBOW_ROLES"
    editGuild(guildId, buildJsonObject { put("features", kotlinx.serialization.json.JsonArray(features.map { kotlinx.serialization.json.JsonPrimitive(it) })) }, null) {
        updateGuild(guildId) { it.copy(features = features) }
    }
}

/** Server profile: [description] when given, and whether only members may see it ([membersOnly]). */
fun AppViewModel.setServerProfile(guildId: String, description: String?, membersOnly: Boolean) = act(t("Changes saved")) {
    rest.updateGuildProfile(guildId, buildJsonObject {
        description?.let { put("description", it) }
        put("visibility", if (membersOnly) 2 else 1)
    })
}

/** Save a channel's name and topic from its settings page. */
fun AppViewModel.launchSave(channel: Channel, name: String, topic: String) = editChannel(channel.id, buildJsonObject {
    put("name", if (channel.type == 0 || channel.type == 5) name.trim().lowercase().replace(Regex("\\s+"), "-") else name.trim())
    if (!channel.isCategory && !channel.isVoice) put("topic", topic)
})

/** A group DM's invite link, copied for sharing. */
suspend fun AppViewModel.openGroupInviteLinks(channel: Channel) {
    val code = rest.createInvite(channel.id) ?: return setToast(t("That didn't work."))
    copyToClipboard(endpoints.invite(code), t("Invite link copied"))
}

// ── AutoMod ──────────────────────────────────────────────────────────────────

suspend fun AppViewModel.toggleAutoModRule(guild: Guild, ruleId: String, enabled: Boolean) {
    rest.patch("/guilds/${guild.id}/auto-moderation/rules/$ruleId", buildJsonObject { put("enabled", enabled) })
}

suspend fun AppViewModel.deleteAutoModRule(guild: Guild, ruleId: String) {
    rest.delete("/guilds/${guild.id}/auto-moderation/rules/$ruleId")
}

// ── Connections ──────────────────────────────────────────────────────────────

/** A connection's type, which its REST path needs next to the id. */
private suspend fun AppViewModel.connectionType(id: String): String? = connections().firstOrNull { it.str("id") == id }?.str("type")

private fun AppViewModel.connectionAction(id: String, done: () -> Unit, block: suspend (String) -> Unit) = act(null, done) {
    block(connectionType(id) ?: throw IllegalStateException(t("That connection is gone.")))
}

fun AppViewModel.updateConnectionVisibility(id: String, visible: Boolean, done: () -> Unit) =
    connectionAction(id, done) { type -> rest.updateConnection(type, id, buildJsonObject { put("visibility", if (visible) 1 else 0) }) }

fun AppViewModel.updateConnectionShowActivity(id: String, show: Boolean, done: () -> Unit) =
    connectionAction(id, done) { type -> rest.updateConnection(type, id, buildJsonObject { put("show_activity", show) }) }

fun AppViewModel.revoke(id: String, done: () -> Unit) =
    connectionAction(id, done) { type -> rest.removeConnection(type, id) }

// ── App commands and components ─────────────────────────────────────────────

private fun valuesOf(values: Map<String, String>) = CommandValues().also { it.values.putAll(values) }

/** Autocomplete choices for the option [focused] of a slash command being filled in. */
suspend fun AppViewModel.loadCommandChoices(
    channel: Channel, app: AppCommands, command: JsonObject, options: List<JsonObject>,
    values: Map<String, String>, focused: String, path: List<JsonObject>,
): List<Pair<String, String>> = commandAutocomplete(channel, app, command, path, options, valuesOf(values), focused)

suspend fun AppViewModel.sendSlash(
    channel: Channel, app: AppCommands, command: JsonObject, options: List<JsonObject>,
    values: Map<String, String>, path: List<JsonObject>,
) = runCommand(channel, app, command, path, options, valuesOf(values))

/** Run a message command ("Apps" on a message) against [m]. */
fun AppViewModel.runMessageCommand(channel: Channel, app: AppCommands, command: JsonObject, m: Message) = act(null) {
    rest.post("/interactions", buildJsonObject {
        put("type", 2); put("application_id", app.appId)
        channel.guildId?.let { put("guild_id", it) }
        put("channel_id", channel.id)
        gateway.currentSessionId?.let { put("session_id", it) }
        put("nonce", Snowflake.now())
        putJsonObject("data") {
            put("version", command.str("version") ?: ""); put("id", command.str("id") ?: "")
            put("name", command.str("name") ?: ""); put("type", 3); put("target_id", m.id)
        }
    })
}

suspend fun AppViewModel.clickButton(m: Message, customId: String) =
    componentInteraction(m, buildJsonObject { put("component_type", 2); put("custom_id", customId) })

// ── Soundboard ───────────────────────────────────────────────────────────────

/** Load the soundboard: every server's sounds and the default ones (once each). */
fun AppViewModel.loadSounds() {
    viewModelScope.launch {
        if (defaultSounds.isEmpty()) runCatching { rest.defaultSounds() }.onSuccess { defaultSounds = it }
        for (g in guilds) if (g.id !in guildSounds) runCatching { rest.guildSounds(g.id) }.onSuccess { guildSounds[g.id] = it }
    }
}

/** Play a sound on this phone only. */
fun AppViewModel.previewSound(sound: Sound) = SoundCache.play(viewModelScope, endpoints.sound(sound.id), sound.volume, 1)

// ── Admin panel ──────────────────────────────────────────────────────────────

/** Patch a user as instance staff, then [reload]. */
fun AppViewModel.adminUserPatch(userId: String, reload: () -> Unit, body: JsonObject) =
    act(t("Changes saved"), reload) { rest.adminPatch("/users/$userId", body) }

suspend fun AppViewModel.logOutAllDevices(userId: String, reload: () -> Unit) {
    rest.adminPost("/users/$userId/sessions/logout", JsonObject(emptyMap()))
    setToast(t("Logged out of all devices")); reload()
}

/** Staff commands on a user account (the admin panel's moderation rows). */
class AdminCommands(private val vm: AppViewModel) {
    suspend fun adminBan(userId: String, reason: String) =
        vm.rest.adminPost("/users/$userId/ban", buildJsonObject { put("reason", reason) })

    suspend fun adminUnban(userId: String, reason: String) =
        vm.rest.adminPost("/users/$userId/unban", buildJsonObject { put("reason", reason) })

    suspend fun adminSetPassword(userId: String, password: String) =
        vm.rest.adminPatch("/users/$userId", buildJsonObject { put("password", password) })

    suspend fun adminSetSelfId(userId: String, selfId: String) =
        vm.rest.adminPatch("/users/$userId", buildJsonObject { put("self_id", selfId) })

    /** Patch a user; [done] gets the reply or the failure. */
    fun adminUserPatchJson(userId: String, body: JsonObject, done: (JsonElement?, Throwable?) -> Unit) {
        vm.viewModelScope.launch {
            runCatching { vm.rest.adminPatch("/users/$userId", body) }
                .onSuccess { done(it, null) }.onFailure { vm.setToast(errorText(it)); done(null, it) }
        }
    }
}

/** Unfavourite (or favourite) a GIF in the favourites list. */
fun AppViewModel.toggleFavorite(url: String) {
    val g = FavoriteGifs.list.firstOrNull { it.url == url }
    FavoriteGifs.toggle(this, url, g?.src ?: url, g?.width ?: 1, g?.height ?: 1)
}

