package lol.dawgcord.android.ui

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.add
import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.E2ee
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.OfflineCache
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.push.CatchUpWorker
import lol.dawgcord.android.ui.theme.BaseTheme
import lol.dawgcord.android.ui.theme.DC

// Session lifecycle, settings, local preferences, toasts and end-to-end encryption.

/** Bring up a session for [token]: cached data first, then the gateway (READY fills the rest). */
fun AppViewModel.start(token: String) {
    session = token
    rest.token = token
    // The account this token belongs to, if it was saved, lets the offline copy show at once.
    savedAccounts().firstOrNull { it.token == token }?.userId
        ?.let { OfflineCache.loadReady(it) }?.let { onReady(it, cached = true) }
    gateway.connect(endpoints.gateway, token)
}

/** A login or registration produced [token]: keep it and start the session. */
fun AppViewModel.finishLogin(token: String) {
    store.token = token
    mfaTicket = null; loginError = null; captchaFor = null
    start(token)
}

/** Re-read the account and settings after a change made elsewhere (badges, tags). */
fun AppViewModel.reloadSession() {
    viewModelScope.launch {
        runCatching { refreshMe() }
        runCatching { rest.settingsJson() }.getOrNull()?.let { applySettings(it) }
    }
}

/** Sign out: tell the server, forget this account on the device, drop everything. */
fun AppViewModel.logout() {
    val token = session
    val id = me?.id
    if (token != null) viewModelScope.launch { runCatching { rest.logoutWith(token) } }
    if (id != null) {
        runCatching { store.accounts.forget(id) }
        OfflineCache.wipe(id)
    }
    e2ee.forget(false)
    resetSession(true)
}

/** Drop the live session and all its data; [forget] also clears the stored token. */
fun AppViewModel.resetSession(forget: Boolean) {
    DawgcordApp.instance.voice.let { if (it.inCall) it.leave() }
    gateway.disconnect()
    if (forget) store.token = null
    session = null; rest.token = null
    me = null; meRaw = null; settings = null; connection = lol.dawgcord.android.data.Gateway.State.DISCONNECTED
    guilds = emptyList(); dms = emptyList(); railItems = emptyList()
    listOf(users, guildMembers, memberRevs, presences, relationships, voiceStates, messages, hasMore, hasNewer,
        readStates, mentionCounts, typing, pins, notifySettings, roleMemberCounts, guildSounds, guildStickers,
        profiles, profileJson, notes, decrypted, drafts).forEach { it.clear() }
    knownMessages.clear(); loading.clear(); memberRequests.clear(); chatScroll.clear(); pendingFiles.clear()
    selectedGuildId = null; replyingTo = null; editing = null
    profileUserId = null; profileGuildId = null; serverSheetGuildId = null; reactionsSheet = null
    emojiPickerFor = null; plainSheet = null; imageViewer = null
    myStatus = "online"; myCustomStatus = null; myCustomEmoji = null; myCustomEmojiId = null; myCustomExpires = null
    e2eeStatus = E2ee.Status.OFF; e2eeMessage = null; e2eeDevices = emptyList()
    nav.clear()
}

// ── Settings ─────────────────────────────────────────────────────────────────

/** Change one settings category locally at once, then save it to the server. */
fun AppViewModel.updateSettings(category: String, change: (JsonObject) -> JsonObject) {
    val current = settings ?: JsonObject(emptyMap())
    val next = change((current[category] as? JsonObject) ?: JsonObject(emptyMap()))
    applySettings(JsonObject(current + (category to next)))
    viewModelScope.launch {
        runCatching { rest.patchSettingsJson(buildJsonObject { put(category, next) }, false) }
            .onFailure { setToast(errorText(it)) }
    }
}

/** Take a full settings object: status, theme, language and the rail follow it. */
internal fun AppViewModel.applySettings(s: JsonObject) {
    settings = s
    s.obj("status")?.let { st ->
        st.str("status")?.let { myStatus = it; store.putString("lastStatus", it) }
        val custom = st.obj("customStatus")
        val expires = custom?.str("expiresAtMs")?.toLongOrNull()?.takeIf { it > 0 }
        if (custom == null || (expires != null && expires < System.currentTimeMillis())) {
            myCustomStatus = null; myCustomEmoji = null; myCustomEmojiId = null; myCustomExpires = null
        } else {
            myCustomStatus = custom.str("text")?.takeIf { it.isNotBlank() }
            myCustomEmoji = custom.str("emojiName")?.takeIf { it.isNotBlank() }
            myCustomEmojiId = custom.str("emojiId")?.takeIf { it != "0" && it.isNotBlank() }
            myCustomExpires = expires
        }
    }
    // The server's theme wins unless the phone follows the system; an unchanged one leaves a
    // custom theme alone.
    s.obj("appearance")?.takeIf { !store.bool("followSystem", false) }?.str("theme")?.let { proto ->
        val a = s.obj("appearance")!!
        val base = BaseTheme.fromProto(proto)
        val preset = a.obj("clientThemeSettings")?.get("backgroundGradientPresetId")?.let { (it as? JsonPrimitive)?.content?.toIntOrNull() }
        if (DC.spec.base != base || DC.spec.presetId != preset) {
            val night = getApplication<android.app.Application>().resources.configuration.uiMode and
                android.content.res.Configuration.UI_MODE_NIGHT_MASK == android.content.res.Configuration.UI_MODE_NIGHT_YES
            DC.apply(DC.spec.copy(base, preset, null, false), night)
        }
    }
    s.obj("localization")?.str("locale")?.let { I18n.locale = I18n.normalize(it); rest.locale = I18n.locale }
    rebuildRail()
}

// ── Local preferences ────────────────────────────────────────────────────────

private val VM_BOOLS = mapOf("swipeReply" to true, "swipeEdit" to false, "doubleTapReact" to true,
    "inAppNotifications" to true, "messageSounds" to true)
private val VM_STRINGS = mapOf("showSpoilers" to "click", "dmPreviews" to "all", "doubleTapEmoji" to "👍")

/** The theme's current value of a preference it owns (its default until the store says otherwise). */
private fun dcPref(key: String): Any? = when (key) {
    "reduceMotion" -> DC.reduceMotion; "compact" -> DC.compact; "classicText" -> DC.classicText
    "roleColors" -> DC.roleColors; "animateEmoji" -> DC.animateEmoji; "displayNameStyles" -> DC.displayNameStyles
    "autoplayGifs" -> DC.autoplayGifs; "animateNameplate" -> DC.animateNameplate
    "animateYouDecoration" -> DC.animateYouDecoration; "roleColorMode" -> DC.roleColorMode
    "officialMessages" -> DC.officialMessages; "stickerAnimation" -> DC.stickerAnimation
    "fontScale" -> DC.fontScale; "contrast" -> DC.contrast
    else -> null
}
private val DC_KEYS = listOf("reduceMotion", "compact", "classicText", "roleColors", "animateEmoji", "displayNameStyles",
    "autoplayGifs", "animateNameplate", "animateYouDecoration", "roleColorMode", "officialMessages", "stickerAnimation",
    "fontScale", "contrast")

/** Read the local preferences from the store into Compose state and the theme. */
internal fun AppViewModel.loadLocalPrefs() {
    for (k in DC_KEYS + VM_BOOLS.keys + VM_STRINGS.keys) {
        when (val d = dcPref(k) ?: VM_BOOLS[k] ?: VM_STRINGS.getValue(k)) {
            is Boolean -> applyPref(k, store.bool(k, d))
            is Float -> applyPref(k, store.float_(k, d))
            else -> applyPref(k, store.string(k, d.toString()) ?: d)
        }
    }
    recentEmojis = store.stringList("recentEmojis")
    store.string("language", null)?.let { I18n.locale = I18n.normalize(it); rest.locale = I18n.locale }
}

/** Set a device-only preference: stored, and applied to the theme or the view model at once. */
fun AppViewModel.setLocalPref(key: String, value: Any) {
    when (value) {
        is Boolean -> store.putBool(key, value)
        is Float -> store.putFloat(key, value)
        is Double -> store.putFloat(key, value.toFloat())
        else -> store.putString(key, value.toString())
    }
    applyPref(key, value)
}

private fun AppViewModel.applyPref(key: String, value: Any) {
    when (key) {
        "reduceMotion" -> DC.reduceMotion = value as Boolean
        "compact" -> DC.compact = value as Boolean
        "classicText" -> DC.classicText = value as Boolean
        "roleColors" -> DC.roleColors = value as Boolean
        "animateEmoji" -> DC.animateEmoji = value as Boolean
        "displayNameStyles" -> DC.displayNameStyles = value as Boolean
        "autoplayGifs" -> DC.autoplayGifs = value as Boolean
        "animateNameplate" -> DC.animateNameplate = value as Boolean
        "animateYouDecoration" -> DC.animateYouDecoration = value as Boolean
        "roleColorMode" -> DC.roleColorMode = value.toString()
        "officialMessages" -> DC.officialMessages = value.toString()
        "stickerAnimation" -> DC.stickerAnimation = value.toString()
        "fontScale" -> DC.fontScale = (value as Number).toFloat()
        "contrast" -> { DC.contrast = (value as Number).toFloat(); DC.refresh() }
        else -> localPrefs[key] = value
    }
}

private fun AppViewModel.prefBool(key: String) = localPrefs[key] as? Boolean ?: VM_BOOLS.getValue(key)
private fun AppViewModel.prefString(key: String) = localPrefs[key] as? String ?: VM_STRINGS.getValue(key)

val AppViewModel.swipeToReply: Boolean get() = prefBool("swipeReply")
val AppViewModel.swipeToEdit: Boolean get() = prefBool("swipeEdit")
val AppViewModel.doubleTapReact: Boolean get() = prefBool("doubleTapReact")
val AppViewModel.inAppNotifications: Boolean get() = prefBool("inAppNotifications")
val AppViewModel.messageSounds: Boolean get() = prefBool("messageSounds")
/** "click", "always" or "moderated". */
val AppViewModel.showSpoilers: String get() = prefString("showSpoilers")
/** "all", "unread" or "none". */
val AppViewModel.dmPreviews: String get() = prefString("dmPreviews")
val AppViewModel.doubleTapEmoji: String get() = prefString("doubleTapEmoji")

/** Remember a used emoji token ([kind] "recent"), most recent first. */
fun AppViewModel.logEmoji(kind: String, token: String) {
    if (kind != "recent") return
    recentEmojis = (listOf(token) + recentEmojis.filter { it != token }).take(40)
    store.putStringList("recentEmojis", recentEmojis)
}

// ── Toasts and coroutines ───────────────────────────────────────────────────

fun AppViewModel.toastOk(text: String) { toast = text }
fun AppViewModel.toastErr(e: Throwable) { toast = errorText(e) }


fun AppViewModel.setImageViewer(state: ImageViewerState?) { imageViewer = state }
fun AppViewModel.setReactionsSheet(target: Pair<Message, String?>?) { reactionsSheet = target }
fun AppViewModel.setReportTarget(target: ReportTarget?) { reportTarget = target }
fun AppViewModel.setInviteChannel(channelId: String?) { inviteChannel = channelId }
fun AppViewModel.setInviteSheetFor(guildId: String?) { inviteSheetFor = guildId }
fun AppViewModel.showPlainSheet(sheet: Any?) { plainSheet = sheet }

// ── Registration ─────────────────────────────────────────────────────────────

/** The registration form's fields. */
data class RegisterInput(
    val email: String, val username: String, val password: String, val displayName: String, val prideBadges: List<String>,
)

fun AppViewModel.doRegister(input: RegisterInput) = startRegister(buildJsonObject {
    put("username", input.username); put("password", input.password); put("consent", true)
    put("email", input.email)
    put("global_name", input.displayName.trim())
    if (input.prideBadges.isNotEmpty()) putJsonArray("pride_badges") { input.prideBadges.forEach { add(it) } }
})

// ── End-to-end encryption ────────────────────────────────────────────────────

/** Mirror the E2EE engine's state into Compose state. */
internal fun AppViewModel.syncE2ee() {
    e2eeStatus = e2ee.status
    e2eeMessage = e2ee.statusMessage
    e2eeBackupMode = e2ee.getBackupMode()
    e2eeHasSecret = e2ee.hasSecret
}

/** Start encryption for the signed-in user; [password] unlocks the key backup when known. */
internal fun AppViewModel.startE2ee(password: String?) {
    val id = me?.id ?: return
    e2ee.onStatus = { viewModelScope.launch { syncE2ee(); if (it == E2ee.Status.READY) redecrypt() } }
    viewModelScope.launch {
        runCatching { e2ee.start(id, password) }.onFailure { e2eeMessage = errorText(it) }
        syncE2ee()
        if (e2eeStatus == E2ee.Status.READY) redecrypt()
    }
}

private fun AppViewModel.e2eeStep(done: () -> Unit = {}, block: suspend () -> Unit) {
    if (e2eeBusy) return
    e2eeBusy = true
    viewModelScope.launch {
        try { block(); done() } catch (e: Exception) { setToast(errorText(e)) }
        finally { e2eeBusy = false; syncE2ee(); if (e2eeStatus == E2ee.Status.READY) redecrypt() }
    }
}

fun AppViewModel.unlockE2ee(password: String) = e2eeStep { me?.let { e2ee.start(it.id, password) } }
fun AppViewModel.unlockE2eeWithRecoveryCode(code: String) = e2eeStep { e2ee.unlockWithRecoveryCode(code) }
fun AppViewModel.useBackupPassword(password: String, done: () -> Unit) = e2eeStep(done) { e2ee.usePassword(password) }
fun AppViewModel.useRecoveryCode(code: String, done: () -> Unit) = e2eeStep(done) { e2ee.useRecoveryCode(code) }
fun AppViewModel.resetE2ee(password: String, done: () -> Unit) = e2eeStep(done) { e2ee.reset(password) }
fun AppViewModel.refreshE2eeDevices() {
    viewModelScope.launch { runCatching { e2ee.refreshDevices() }.onSuccess { e2eeDevices = it } }
}

/** Decrypt every loaded encrypted message again (after an unlock). */
internal fun AppViewModel.redecrypt() = scheduleDecrypt(messages.values.flatten())

/** Encrypted messages in [list] get their text decrypted in the background. */
fun AppViewModel.scheduleDecrypt(list: List<Message>) {
    val todo = list.filter { it.encrypted && it.id !in decrypted }
    if (todo.isEmpty() || e2eeStatus != E2ee.Status.READY) return
    viewModelScope.launch {
        runCatching { e2ee.decryptAll(todo) }.getOrNull()?.forEach { (id, r) ->
            r.getOrNull()?.let { decrypted[id] = it.content }
        }
    }
}

// ── Catch-up for notifications while in the background ───────────────────────

/** Channels and servers muted for notifications, for the background catch-up check. */
internal fun AppViewModel.mutedIds(): List<String> = notifySettings.values.flatMap { n ->
    listOfNotNull(n.guildId?.takeIf { n.muted }) + n.channelMuted.filterValues { it }.keys
}

/** Called by the application when it leaves / returns to the foreground. */
fun AppViewModel.onForeground(foreground: Boolean) {
    if (session == null) return
    val app = getApplication<android.app.Application>()
    if (foreground) { CatchUpWorker.cancel(app); gateway.reconnectIfIdle() }
    else {
        CatchUpWorker.schedule(app, me?.id, mutedIds())
        // A call keeps going in the background, and it needs the gateway.
        if (!DawgcordApp.instance.voice.inCall) gateway.disconnect(soft = true)
    }
}

internal fun AppViewModel.userOf(o: JsonObject?): User? = User.parse(o)?.also { rememberUser(it) }
