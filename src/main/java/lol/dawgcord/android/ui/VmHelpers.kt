package lol.dawgcord.android.ui

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.SoundCache
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.data.GuildEvent
import lol.dawgcord.android.data.Member
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Sound
import lol.dawgcord.android.data.UploadFile
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.data.strings
import lol.dawgcord.android.i18n.t

// Helpers the screens call as f(vm, …).

/** Ask before [save] runs; [initial] is offered as the text field's hint. */
fun confirm(
    vm: AppViewModel, title: String, message: String, confirmLabel: String,
    singleLine: Boolean = true, initial: String? = null, save: (String) -> Unit,
) = vm.confirm(title, message, confirmLabel, destructive = initial == null, input = initial, onConfirm = save)

/** Load a server's member list once per session (the gateway keeps it current afterwards). */
fun loadMembers(vm: AppViewModel, guildId: String) {
    if (!vm.memberRequests.add("all/$guildId")) return
    vm.viewModelScope.launch {
        runCatching { vm.rest.guildMembers(guildId) }
            .onSuccess { vm.putMembers(guildId, it) }
            .onFailure { vm.memberRequests.remove("all/$guildId") }
    }
}

/** Members sorted by their highest role, then by name. */
fun membersComparator(vm: AppViewModel, guild: Guild): Comparator<Member> {
    val positions = guild.roles.associate { it.id to it.position }
    return compareByDescending<Member> { m -> m.roles.maxOfOrNull { positions[it] ?: 0 } ?: 0 }
        .thenBy { vm.nameIn(guild.id, it.userId).lowercase() }
}

// ── Auth form ────────────────────────────────────────────────────────────────

fun onLoginClick(vm: AppViewModel, email: MutableState<String>, password: MutableState<String>) =
    vm.login(email.value, password.value)

/** The keyboard's "Go" on the password field logs in once both fields are filled. */
fun onPasswordDone(vm: AppViewModel, email: MutableState<String>, password: MutableState<String>) {
    if (email.value.isNotBlank() && password.value.isNotBlank()) vm.login(email.value, password.value)
}

fun onForgotPassword(vm: AppViewModel, email: MutableState<String>) = vm.forgotPassword(email.value)

// ── Uploads ──────────────────────────────────────────────────────────────────

/** Read a picked file for an upload (call off the main thread). */
fun uploadAttachment(vm: AppViewModel, uri: Uri): UploadFile = readAttachedUpload(vm, uri, false)

/** A picked file becomes an app command's attachment option. */
fun take(vm: AppViewModel, values: CommandValues, name: String, uri: Uri) {
    vm.launch {
        val file = withContext(Dispatchers.IO) { uploadAttachment(vm, uri) }
        values.files[name] = file
        values.set(name, "file", file.name)
    }
}

// ── Sounds and stickers ──────────────────────────────────────────────────────

/** Play a sound on this phone. */
fun playSound(vm: AppViewModel, sound: Sound) = vm.previewSound(sound)

/** A sound picked in the picker: for everyone in the call, or as a message in the open chat. */
fun useSound(vm: AppViewModel, sound: Sound) {
    val call = DawgcordApp.instance.voice.channelId
    if (call != null) vm.act(null) { vm.rest.sendSoundboard(call, sound) }
    else vm.openChannelId?.let { vm.channelById(it) }?.let { vm.sendTo(it, sound.token) }
}

/** Load every server's stickers once. */
fun loadGuildStickers(vm: AppViewModel) {
    vm.viewModelScope.launch {
        for (g in vm.guilds) if (g.id !in vm.guildStickers) runCatching { vm.rest.guildStickers(g.id) }.onSuccess { vm.guildStickers[g.id] = it }
    }
}

// ── Cosmetics ────────────────────────────────────────────────────────────────

/** The profile field a collectible of [type] is worn through. */
private fun cosmeticField(type: Int) = when (type) {
    1 -> "profile_effect_id"
    2 -> "nameplate_sku_id"
    3 -> "profile_frame_sku_id"
    else -> "avatar_decoration_sku_id"
}

/** Wear [sku] (null takes it off) as this server's cosmetic of [type]; closes the picker after. */
fun cosmeticPickerApply(vm: AppViewModel, busy: MutableState<Boolean>, guildId: String, type: Int, onDismiss: () -> Unit, sku: String?) {
    if (busy.value) return
    busy.value = true
    vm.viewModelScope.launch {
        runCatching {
            vm.rest.updateMyMember(guildId, buildJsonObject { put(cosmeticField(type), sku) })
            vm.refreshMyMember(guildId)
        }.onFailure { vm.setToast(errorText(it)) }
        busy.value = false
        onDismiss()
    }
}

/** Wear every item of a shop product on the account. */
suspend fun equip(vm: AppViewModel, product: JsonObject) {
    val items = product.arr("items")?.objects().orEmpty().ifEmpty { listOf(product) }
    vm.rest.updateMe(buildJsonObject {
        items.forEach { item -> put(cosmeticField(item.int_("type") ?: 0), item.str("sku_id") ?: product.str("sku_id")) }
    })
    vm.refreshMe()
}

// ── Server settings ──────────────────────────────────────────────────────────

/** Save a webhook's editor: name and channel. */
suspend fun webhookSaveBlock(vm: AppViewModel, id: String, name: MutableState<String>, channelId: MutableState<String>) {
    vm.rest.editWebhook(id, buildJsonObject { put("name", name.value.trim()); channelId.value.takeIf { it.isNotBlank() }?.let { put("channel_id", it) } })
}

suspend fun webhookDeleteBlock(vm: AppViewModel, id: String) = vm.rest.deleteWebhook(id)

/** Whether server members may DM us (the privacy setting lists the servers where they may not). */
fun dmsAllowedIn(vm: AppViewModel, guildId: String): Boolean =
    guildId !in vm.settings?.obj("privacy")?.arr("restrictedGuildIds")?.strings().orEmpty()

fun setDmsAllowedIn(vm: AppViewModel, guildId: String, allowed: Boolean) = vm.updateSettings("privacy") { p ->
    val list = p.arr("restrictedGuildIds")?.strings().orEmpty().filter { it != guildId } + listOfNotNull(guildId.takeIf { !allowed })
    JsonObject(p + ("restrictedGuildIds" to JsonArray(list.map { JsonPrimitive(it) })))
}

// ── Events, games, messages ──────────────────────────────────────────────────

/** Where an event happens: its channel, or the place written on it. */
fun eventWhere(vm: AppViewModel, e: GuildEvent): String? =
    e.channelId?.let { vm.channelById(it)?.name?.let { n -> "#$n" } } ?: e.location?.takeIf { it.isNotBlank() }

/** Mark or unmark our interest in an event, then refresh the interested list ([bump]). */
suspend fun setInterest(vm: AppViewModel, guildId: String, eventId: String, interested: Boolean, bump: MutableState<Int>) {
    vm.rest.rsvpGuildEvent(guildId, eventId, interested)
    bump.value++
}

/** The line a system message shows instead of content. */
fun systemText(vm: AppViewModel, m: Message): String? {
    val who = vm.nameIn(m.guildId, m.author.id)
    val other = m.mentions.firstOrNull()?.let { vm.nameIn(m.guildId, it.id) }
    return when (m.type) {
        1 -> t("%s added %s to the group.", who, other ?: "")
        2 -> t("%s removed %s from the group.", who, other ?: "")
        3 -> t("%s started a call.", who)
        4 -> t("%s changed the channel name: %s", who, m.content)
        5 -> t("%s changed the channel icon.", who)
        6 -> t("%s pinned a message to this channel.", who)
        7 -> t("%s joined the server.", who)
        8 -> t("%s boosted the server!", who)
        18 -> t("%s started a thread: %s", who, m.content)
        else -> null
    }
}

/** Tapping a group found by the people search opens it. */
fun peopleResultsPressAction(vm: AppViewModel, c: Channel): () -> Unit = { vm.openChannel(c) }

// ── Connections and admin ────────────────────────────────────────────────────

suspend fun disconnectConnection(vm: AppViewModel, type: String, id: String, tick: MutableState<Int>) {
    runCatching { vm.rest.removeConnection(type, id) }
        .onSuccess { tick.value++ }.onFailure { vm.setToast(errorText(it)) }
}

/** Update a report as staff ([body]: status, note…), then [reload]. */
fun adminReportUpdate(vm: AppViewModel, id: String, reload: () -> Unit, body: JsonObject) =
    vm.act(t("Report updated"), reload) { vm.rest.adminPatch("/reports/$id", body) }

/** Turn off a user's two-factor login as staff. */
suspend fun turnOffMfa(vm: AppViewModel, userId: String, reload: () -> Unit) {
    runCatching { vm.rest.adminDelete("/users/$userId/mfa") }
        .onSuccess { vm.setToast(t("Two-factor turned off")); reload() }
        .onFailure { vm.setToast(errorText(it)) }
}
