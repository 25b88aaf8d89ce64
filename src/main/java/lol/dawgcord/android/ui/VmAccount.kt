package lol.dawgcord.android.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.net.Uri
import android.os.Build
import androidx.lifecycle.viewModelScope
import java.io.IOException
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import lol.dawgcord.android.data.ApiException
import lol.dawgcord.android.data.LoginResult
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Profile
import lol.dawgcord.android.data.User
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.I18n
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.BaseTheme
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.GradientPresets

// --- Login / 2FA / captcha (auth data flow) ----------------------------

fun AppViewModel.login(login: String, password: String, captchaKey: String? = null) =
    runAuth {
        require(login.isNotBlank() && password.isNotBlank()) {
            t("Enter your email or username and password.")
        }
        // Clear any earlier token so the login request goes out without an old session attached.
        rest.token = null
        pendingPassword = password
        // Keep the trimmed login and password so onCaptchaSolved can replay this exact call with a
        // captcha key.
        pendingLogin = login.trim() to password
        try {
            when (val result = rest.login(login.trim(), password, captchaKey)) {
                is LoginResult.Success -> finishLogin(result.token)
                is LoginResult.NeedsMfa -> {
                    // Keep the ticket for submitMfa. Until it is set, the flow waits for a code.
                    mfaTicket = result.ticket
                    mfaMethods = result.methods
                }
            }
        } catch (e: ApiException) {
            // Only a captcha demand is absorbed here. Every other ApiException reaches runAuth and
            // becomes loginError.
            if (!e.needsCaptcha) throw e
            askCaptcha("login")
        }
    }

fun AppViewModel.submitMfa(code: String, method: String = "totp") = runAuth {
    // Without a ticket (for example after cancelMfa) nothing is sent. runAuth still clears the
    // error and the busy flag.
    val ticket = mfaTicket ?: return@runAuth
    // Spaces are stripped, so "123 456" is sent as "123456".
    finishLogin(rest.mfa(code.trim().replace(" ", ""), ticket, method))
}

fun AppViewModel.cancelMfa() {
    mfaTicket = null; loginError = null; pendingPassword = null
}

// --- Captcha ------------------------------------------------------------

fun AppViewModel.askCaptcha(step: String) {
    viewModelScope.launch {
        val config = rest.captchaConfig()
        // Fallback endpoint when the config has no "endpoint" string.
        captchaEndpoint = config.str("endpoint") ?: "/api/v9/auth/cap/"
        captchaFor = step
    }
}

fun AppViewModel.onCaptchaSolved(token: String) {
    // No pending step means a stray or repeated solve does nothing.
    val step = captchaFor ?: return
    // Cleared before replaying, so the same step cannot be replayed twice.
    captchaFor = null
    when (step) {
        "login" -> pendingLogin?.let { (id, pw) -> login(id, pw, token) }
        "register" -> pendingRegister?.let { register(it, token) }
    }
}

/**
 * Resets the busy flag so the next runAuth is not refused.
 */
fun AppViewModel.cancelCaptcha() { captchaFor = null; loginBusy = false }

// --- Registration --------------------------------------------------------

fun AppViewModel.startRegister(body: JsonObject) {
    pendingRegister = body
    loginError = null
    viewModelScope.launch {
        val config = rest.captchaConfig()
        // Only a literal JSON true asks for a captcha up front. A missing key or the string "true"
        // registers directly.
        if (config["register"] == JsonPrimitive(true)) {
            captchaEndpoint = config.str("endpoint") ?: "/api/v9/auth/cap/"
            captchaFor = "register"
        } else {
            register(body, null)
        }
    }
}

private fun AppViewModel.register(body: JsonObject, captchaKey: String?) = runAuth {
    pendingPassword = body.str("password")
    val full = buildJsonObject {
        // Copies the body instead of changing it, so pendingRegister stays clean for a replay with
        // a fresh captcha key.
        for ((k, v) in body) put(k, v)
        if (captchaKey != null) put("captcha_key", captchaKey)
    }
    try {
        finishLogin(rest.register(full))
    } catch (e: ApiException) {
        if (!e.needsCaptcha) throw e
        askCaptcha("register")
    }
}

fun AppViewModel.forgotPassword(login: String) = runAuth {
    require(login.isNotBlank()) { t("Enter your email first.") }
    rest.forgotPassword(login.trim())
    // The same message is shown whether or not the account exists.
    toast = t("If that account has an email, a reset link is on its way.")
}

/** Shared wrapper: runs a login/register step and pipes failures into [loginError]. */
fun AppViewModel.runAuth(block: suspend () -> Unit) {
    // A step that is already running drops new calls, so a double tap never sends two logins. The
    // flag is reset in finally below.
    if (loginBusy) return
    loginBusy = true
    loginError = null
    viewModelScope.launch {
        try {
            block()
        } catch (e: ApiException) {
            // A field error wins over the status, and only the first one in the map is shown.
            loginError = e.fieldErrors.values.firstOrNull()
                ?: when (e.status) {
                    // 400 and 401 without a server message get the generic credentials text. Other
                    // statuses with no message leave loginError null.
                    401, 400 -> e.message ?: t("Login or password is invalid.")
                    else -> e.message
                }
        } catch (e: IOException) {
            loginError = t("Couldn't reach %s. Check your connection.", "chat.example")
        } catch (e: Exception) {
            // This also catches the IllegalArgumentException from require, so the prompt text
            // given there becomes the error shown.
            loginError = e.message ?: t("Couldn't reach %s. Check your connection.", "chat.example")
        } finally {
            // The flag is reset on success, failure and cancellation alike. Otherwise one failed
            // step would lock out every later one.
            loginBusy = false
        }
    }
}

fun AppViewModel.setStatus(status: String) {
    myStatus = status
    gateway.updatePresence(status, myCustomStatus, myCustomEmoji)
    // Only "status" is replaced. The other keys in the status settings are kept.
    updateSettings("status") { s -> JsonObject(s + ("status" to JsonPrimitive(status))) }
}

/**
 * Set (or clear when [text] is blank) the plain-text custom status + emoji.
 * Persists the `customStatus` settings blob and pushes presence.
 * [clearAfterMs] optionally sets when it expires.
 */
fun AppViewModel.setCustomStatus(text: String?, emojiName: String?, emojiId: String?, clearAfterMs: Long?) {
    myCustomStatus = text?.takeIf { it.isNotBlank() }
    myCustomEmoji = emojiName?.takeIf { it.isNotBlank() }
    myCustomEmojiId = emojiId
    // A relative duration becomes an absolute wall-clock time: 3_600_000 means one hour from now.
    // Null means no expiry.
    myCustomExpires = clearAfterMs?.let { System.currentTimeMillis() + it }
    gateway.updatePresence(myStatus, myCustomStatus, myCustomEmoji)
    updateSettings("status") { s ->
        val stripped = s.filterKeys { it != "customStatus" }
        // An emoji with no text still counts as a status and is persisted.
        if (myCustomStatus == null && myCustomEmoji == null) {
            JsonObject(stripped)                    // cleared
        } else {
            JsonObject(stripped + ("customStatus" to buildJsonObject {
                put("text", myCustomStatus ?: "")
                // Absent values are written as "0" or "". Times are stored as decimal strings, and
                // 0 means no expiry.
                put("emojiId", myCustomEmojiId ?: "0")
                put("emojiName", myCustomEmoji ?: "")
                put("expiresAtMs", (myCustomExpires ?: 0L).toString())
                put("createdAtMs", System.currentTimeMillis().toString())
            }))
        }
    }
}

fun AppViewModel.clearCustomStatus() =
    setCustomStatus(null, null, null, null)

// --- Settings-backed mutations ------------------------------------------

/**
 * Apply a base theme, clearing any gradient. `followSystem` makes it track the OS
 * light/dark scheme and is remembered in the store; in that case the server setting is left alone.
 */
fun AppViewModel.setBaseTheme(base: BaseTheme, followSystem: Boolean = false) {
    store.putBool("followSystem", followSystem)
    DC.apply(DC.spec.copy(base, null, null, followSystem), true)
    // Following the system is a local choice only, so the server theme setting stays as it was.
    if (followSystem) return
    updateSettings("appearance") { appearance ->
        val cleaned = appearance.filterKeys { it != "clientThemeSettings" }
        JsonObject(cleaned + ("theme" to JsonPrimitive(base.proto)))
    }
}

/** Apply a gradient preset (it picks the chrome palette). */
fun AppViewModel.setGradientTheme(presetId: Int) {
    // An unknown preset id is ignored and nothing changes.
    val preset = GradientPresets.byId(presetId) ?: return
    val base = if (preset.light) BaseTheme.LIGHT else BaseTheme.DARK
    // Choosing a gradient turns off following the system.
    store.putBool("followSystem", false)
    DC.apply(DC.spec.copy(base, presetId, null, false), true)
    updateSettings("appearance") { appearance ->
        val cleaned = appearance.filterKeys { it != "clientThemeSettings" }
        JsonObject(
            cleaned + mapOf(
                "theme" to JsonPrimitive(base.proto),
                "clientThemeSettings" to buildJsonObject {
                    put("backgroundGradientPresetId", presetId)
                },
            ),
        )
    }
}

fun AppViewModel.setDeveloperMode(on: Boolean) {
    updateSettings("appearance") { appearance -> JsonObject(appearance + ("developerMode" to JsonPrimitive(on))) }
}

val AppViewModel.developerMode: Boolean
    get() = ((settings?.get("appearance") as? JsonObject)?.get("developerMode") as? JsonPrimitive)?.content == "true"

fun AppViewModel.setLanguage(code: String) {
    // The normalized code is used everywhere below, so UI, REST and stored setting agree.
    val normalized = I18n.normalize(code)
    I18n.locale = normalized
    rest.locale = normalized
    store.putString("language", normalized)
    updateSettings("localization") { loc -> JsonObject(loc + ("locale" to JsonPrimitive(normalized))) }
}

fun AppViewModel.setTextSetting(key: String, value: Boolean) =
    updateSettings("textAndImages") { ti -> JsonObject(ti + (key to JsonPrimitive(value))) }

/** Whether spoilers render for content in [guildId] under the "Show spoilers" setting. */
fun AppViewModel.spoilersShown(guildId: String?): Boolean = when (showSpoilers) {
    "always" -> true
    "moderated" -> guildId != null && canGuild(guildId, Perm.MANAGE_MESSAGES)
    else -> false
}

/**
 * Only "true" or "false" are accepted. Any other stored value, or a missing one, yields the
 * default.
 */
fun AppViewModel.textSetting(key: String, default: Boolean): Boolean =
    ((settings?.get("textAndImages") as? JsonObject)?.get(key) as? JsonPrimitive)?.content
        ?.toBooleanStrictOrNull() ?: default

// --- Profile modal -------------------------------------------------------

/** Open the popout (`guildId` adds the server context) and pull the full profile. */
fun AppViewModel.openProfile(userId: String, guildId: String? = selectedGuildId) {
    profileUserId = userId
    if (guildId != null) {
        // The member is fetched only when it is not already cached for this guild.
        if (guildMembers[guildId]?.containsKey(userId) != true) member(guildId, userId)
        profileGuildId = guildId
    } else profileGuildId = null
    loadProfile(userId, profileGuildId)
}

fun AppViewModel.closeProfile() { profileUserId = null }

/** Fetch + index a profile (keeps the raw JSON too). */
fun AppViewModel.loadProfile(userId: String, guildId: String?) {
    viewModelScope.launch {
        // A failed profile fetch is silent. The note lookup below still runs.
        runCatching { rest.profileRaw(userId, guildId) }.onSuccess { raw ->
            profileJson[userId] = raw
            Profile.parse(raw)?.let { profile ->
                profiles[userId] = profile
                rememberUser(profile.user)
                // Own profile: refresh the cosmetic fields kept on [me].
                if (userId == me?.id) me = me?.copy(
                    serverTag = profile.user.serverTag ?: me?.serverTag,
                    decoration = profile.user.decoration ?: me?.decoration,
                    nameplatePalette = profile.user.nameplatePalette,
                    nameplate = profile.user.nameplate,
                    decorationSku = profile.user.decorationSku ?: me?.decorationSku,
                    nameplateSku = profile.user.nameplateSku,
                )
            }
        }
        // Load the private note unless this is our own profile or it's already cached.
        if (userId != me?.id && notes[userId] == null) {
            rest.note(userId)?.let { notes[userId] = it }
        }
    }
}

/** Save/clear the private note attached to a user. */
fun AppViewModel.saveNote(userId: String, note: String) =
    act(null) {
        rest.setNote(userId, note)
        notes[userId] = note
    }

/**
 * Save the global profile. Display name and avatar go to `updateMe`; pronouns, bio,
 * banner and theme colors to `updateProfile`. Empty parts are skipped; a picked image
 * is sent as a data: URI, a removal as explicit null.
 */
fun AppViewModel.saveProfile(
    displayName: String?,
    pronouns: String?,
    bio: String?,
    avatar: Uri?,
    removeAvatar: Boolean,
    banner: Uri?,
    removeBanner: Boolean,
    themeColors: List<Int>?,
    done: () -> Unit,
) = act(t("Profile saved"), done) {
    buildJsonObject {
        // A display name that is blank after trimming is sent as JSON null, which clears it.
        displayName?.trim()?.let { put("global_name", it.ifEmpty { null as String? }) }
        // A removal wins over a newly picked avatar.
        if (removeAvatar) put("avatar", JsonNull)
        else avatar?.let { put("avatar", dataUri(it)) }
    }.takeIf { it.isNotEmpty() }?.let { body ->
        val raw = rest.updateMe(body)
        User.parse(raw)?.let { u -> me = u; rememberUser(u); meRaw = raw }
    }
    // The second body goes to a separate endpoint and is skipped when empty, just like the first.
    buildJsonObject {
        pronouns?.let { put("pronouns", it) }
        bio?.let { put("bio", it) }
        if (removeBanner) put("banner", JsonNull)
        else banner?.let { put("banner", dataUri(it)) }
        themeColors?.let { colors -> putJsonArray("theme_colors") { colors.forEach { add(it) } } }
    }.takeIf { it.isNotEmpty() }?.let { rest.updateProfile(it) }
    // Reload our own profile so the popout shows the saved values.
    me?.id?.let { loadProfile(it, null) }
}

/**
 * Save the *current guild's* profile overrides. Nick, pronouns, bio and banner go to
 * `updateMyMemberProfile`; the guild avatar goes to `updateMyMember`. Our member is re-fetched afterwards.
 */
fun AppViewModel.saveServerProfile(
    guildId: String, nick: String?, pronouns: String?, bio: String?,
    avatar: Uri?, banner: Uri?, removeAvatar: Boolean, removeBanner: Boolean,
    done: () -> Unit,
) = act(t("Profile saved"), done) {
    buildJsonObject {
        nick?.let { put("nick", it) }
        pronouns?.let { put("pronouns", it) }
        bio?.let { put("bio", it) }
        if (removeBanner) put("banner", JsonNull) else banner?.let { put("banner", dataUri(it)) }
    }.takeIf { it.isNotEmpty() }?.let { rest.updateMyMemberProfile(guildId, it) }
    when {
        // A removal wins over a new guild avatar. Neither is sent when both are absent.
        removeAvatar -> rest.updateMyMember(guildId, buildJsonObject { put("avatar", JsonNull) })
        avatar != null -> rest.updateMyMember(guildId, buildJsonObject { put("avatar", dataUri(avatar)) })
    }
    val myId = me?.id ?: return@act
    // A new map is stored under guildId rather than the cached map being changed in place.
    rest.member(guildId, myId)?.let { m ->
        guildMembers[guildId] = HashMap(guildMembers[guildId] ?: emptyMap()).also { it[myId] = m }
    }
}

/** Update the display-name style. `guildId == null` → the account; else this server's member style.
 *  A null [style] clears font, effect and colors. */
fun AppViewModel.saveNameStyle(style: NameStyle?, guildId: String? = null, done: () -> Unit) =
    act(t("Profile saved"), done) {
        val body = buildJsonObject {
            if (style == null) {
                put("display_name_font_id", JsonNull)
                put("display_name_effect_id", JsonNull)
                // An empty array clears the colors. Omitting the key would leave them unchanged.
                putJsonArray("display_name_colors") { }
            } else {
                put("display_name_font_id", style.fontId)
                put("display_name_effect_id", style.effectId)
                putJsonArray("display_name_colors") { style.colors.forEach { add(it) } }
            }
        }
        if (guildId == null) {
            val raw = rest.updateMe(body)
            User.parse(raw)?.let { me = it; rememberUser(it); meRaw = raw }
        } else {
            rest.updateMyMember(guildId, body)
            // Re-read our member so the cached guild style matches the server.
            refreshMyMember(guildId)
        }
    }

suspend fun AppViewModel.refreshMyMember(guildId: String) {
    val myId = me?.id ?: return
    rest.member(guildId, myId)?.let { m ->
        guildMembers[guildId] = HashMap(guildMembers[guildId] ?: emptyMap()).also { it[myId] = m }
    }
}

fun AppViewModel.changeUsername(username: String, password: String, done: () -> Unit) =
    act(t("Username changed"), done) {
        val raw = rest.updateMe(buildJsonObject {
            put("username", username.trim()); put("password", password)
        })
        // When the response carries a token, it replaces the stored, REST and session tokens
        // together.
        raw.str("token")?.let { store.token = it; rest.token = it; session = it }
        User.parse(raw)?.let { me = it; meRaw = raw }
    }

fun AppViewModel.changePassword(current: String, new: String, done: () -> Unit) =
    act(t("Password changed"), done) {
        val raw = rest.updateMe(buildJsonObject {
            put("password", current); put("new_password", new)
        })
        // Same token handoff as changeUsername. Without it, later calls would use the old token.
        raw.str("token")?.let { store.token = it; rest.token = it; session = it }
    }

fun AppViewModel.changeEmail(email: String, password: String, done: () -> Unit) =
    act(t("Check your inbox to confirm the new email."), done) {
        val raw = rest.updateMe(buildJsonObject {
            put("email", email.trim()); put("password", password)
        })
        raw.str("token")?.let { store.token = it; rest.token = it; session = it }
        meRaw = raw
    }

// --- Relationships / friends / blocks ------------------------------------

/** Send a friend request by identity; reports an inline error string or null on success. */
fun AppViewModel.sendFriendRequest(username: String, onDone: (String?) -> Unit) {
    viewModelScope.launch {
        try {
            // Success and failure both go through onDone, not through a toast.
            rest.sendFriendRequest(username)
            onDone(null)
        } catch (e: Exception) {
            onDone(errorText(e))
        }
    }
}

fun AppViewModel.addFriend(userId: String) =
    relationshipAction { rest.addFriend(userId) }

fun AppViewModel.removeRelationship(userId: String) =
    relationshipAction { rest.removeRelationship(userId) }

fun AppViewModel.block(userId: String) =
    relationshipAction { rest.block(userId) }

/** Ignore / unignore a user; the relationship list is re-fetched afterwards. */
fun AppViewModel.ignoreUser(userId: String) =
    relationshipAction { rest.ignoreUser(userId) }

fun AppViewModel.unignoreUser(userId: String) =
    relationshipAction { rest.unignoreUser(userId) }

/** Remove a member from a group DM and, on success, drop them from the local DM list. */
fun AppViewModel.removeFromGroup(channelId: String, userId: String) {
    viewModelScope.launch {
        runCatching { rest.removeGroupRecipient(channelId, userId) }
            .onSuccess {
                toast = t("%s was removed from the group.", nameIn(null, userId))
                dms = dms.map {
                    if (it.id == channelId) it.copy(recipients = it.recipients.filterNot { r -> r.id == userId })
                    else it
                }
            }
            .onFailure { toast = errorText(it) }
    }
}

/** Set a friend's local alias. */
fun AppViewModel.setFriendNickname(userId: String, nick: String?) =
    relationshipAction { rest.setFriendNickname(userId, nick) }

/** Run a relationship mutation, then re-fetch the list so it's always truthful. */
private fun AppViewModel.relationshipAction(block: suspend () -> Unit) {
    viewModelScope.launch {
        try {
            block()
            val list = rest.relationships()
            // Cleared only after a successful fetch, so entries removed on the server disappear. A
            // failed fetch keeps the old list.
            relationships.clear()
            list.forEach { rel ->
                relationships[rel.userId] = rel
                rel.user?.let { rememberUser(it) }
            }
        } catch (e: Exception) {
            toast = errorText(e)
        }
    }
}

// --- Wishlist -------------------------------------------------------------

/** A user's wishlist id: the first key of `wishlist_settings` in their raw profile. */
fun AppViewModel.wishlistIdOf(userId: String): String? =
    (profileJson[userId]?.get("wishlist_settings") as? JsonObject)?.keys?.firstOrNull()

/** Load a user's wishlist; null when they have none or the request fails. */
suspend fun AppViewModel.loadWishlist(userId: String): JsonObject? {
    // No wishlist id means null without any request.
    val wid = wishlistIdOf(userId) ?: return null
    return runCatching { rest.wishlist(wid) }.getOrNull()
}

fun AppViewModel.addToWishlist(skuId: String, after: () -> Unit = {}) =
    act(t("Added to your wishlist"), after) {
        rest.addToWishlist(skuId)
        // Reload our profile so wishlist_settings reflect the added item.
        me?.id?.let { loadProfile(it, null) }
    }

fun AppViewModel.removeFromWishlist(wishlistId: String, skuId: String, after: () -> Unit = {}) =
    act(t("Removed from your wishlist"), after) {
        rest.removeFromWishlist(wishlistId, skuId)
    }

// --- Widgets ---------------------------------------------------------------

/** Raw `widgets` array from a user's profile. */
fun AppViewModel.widgetsOf(userId: String): JsonArray? =
    profileJson[userId]?.get("widgets") as? JsonArray

// --- Sessions ----------------------------------------------------------------

suspend fun AppViewModel.sessions(): List<JsonObject> =
    runCatching { rest.sessions() }.getOrDefault(emptyList())

/** Log out of one session by hash. */
fun AppViewModel.logoutSession(hash: String, after: () -> Unit) =
    act(t("Logged out of that device"), after) { rest.logoutSessions(listOf(hash)) }

// --- Connections ---------------------------------------------------------------------

suspend fun AppViewModel.connections(): List<JsonObject> =
    runCatching { rest.connections() }.getOrDefault(emptyList())

/** Toggle a boolean flag on a connection. */
fun AppViewModel.setConnectionFlag(type: String, id: String, key: String, value: Boolean) =
    act(null) {
        rest.updateConnection(type, id, buildJsonObject { put(key, value) })
    }

// --- Clipboard ---------------------------------------------------------------

/** Write text to the system clipboard; below API 33 also show [label] as a toast. */
fun AppViewModel.copyToClipboard(text: String, label: String = t("Copied to clipboard")) {
    val cm = getApplication<android.app.Application>().getSystemService(ClipboardManager::class.java)
    cm?.setPrimaryClip(ClipData.newPlainText("Chat", text))
    // From API 33 the system shows its own copy confirmation, so the toast would be shown twice.
    if (Build.VERSION.SDK_INT < 33) toast = label
}

// --- Internals --------------------------------------------------------------

/** Copy this object replacing field [key]'s object via [build]. */
private fun JsonObject.withObject(key: String, build: JsonObjectBuilder.() -> Unit): JsonObject =
    buildJsonObject {
        // The old value for key is skipped so the built object replaces it. All other fields are
        // kept.
        for ((k, v) in this@withObject) if (k != key) put(k, v)
        putJsonObject(key, build)
    }

/** Re-fetch the current account and reload its profile. */
suspend fun AppViewModel.refreshMe() {
    val raw = rest.meRaw()
    User.parse(raw)?.let {
        me = it
        rememberUser(it)
        meRaw = raw
    }
    // Runs even when parsing failed, using the previous me.
    me?.id?.let { loadProfile(it, null) }
}

/**
 * Adopt a token from a response: store it, use it for REST calls and as the session.
 * No-op for a blank token or the current one.
 */
fun AppViewModel.adoptToken(token: String) {
    // A blank or unchanged token causes no writes.
    if (token.isNotBlank() && token != session) {
        store.token = token
        rest.token = token
        session = token
    }
}
