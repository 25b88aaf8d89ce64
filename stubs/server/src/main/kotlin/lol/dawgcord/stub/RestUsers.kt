// Part of the stand-in chat server for local runs and tests (not the real service).
// Accounts, login and MFA, own profile and settings, relationships, DMs, E2EE key directory and fixed answers for absent features.
package lol.dawgcord.stub

import java.util.Base64
import kotlinx.serialization.json.*

private val USERNAME = Regex("^[A-Za-z0-9_.]{2,32}$")

fun State.checkPassword(u: User, pw: String?, field: String = "password") {
  if (pw == null || pw != u.password) bad(field, "Password does not match.", "PASSWORD_DOES_NOT_MATCH")
}

/** Accepts a current TOTP code or an unused backup code (which is then spent). */
fun State.checkMfa(u: User, code: String?, backupOnly: Boolean = false) {
  val c = code?.trim().orEmpty()
  if (!backupOnly && u.totp != null && Totp.check(u.totp!!, c)) return
  u.backup.firstOrNull { !it.used && it.code == c.replace("-", "") }?.let { it.used = true; return }
  fail(400, 60008, "Invalid two-factor code")
}

fun State.validUsername(name: String?, self: User? = null) {
  if (name == null || !USERNAME.matches(name)) bad("username", "Username can only use letters, numbers, underscores and periods (2-32).", "USERNAME_INVALID_CHARACTERS")
  if (users.values.any { it !== self && it.username.equals(name, true) }) bad("username", "Username is unavailable. Try adding numbers, letters, underscores _ , or periods.", "USERNAME_ALREADY_TAKEN")
}

fun State.userChanged(u: User) {
  toUsers(listOf(u.id), "USER_UPDATE") { me(u) }
  presenceChanged(u.id, userChanged = true)
}

fun State.loginAnswer(u: User, c: Call) = obj("token" to issueToken(u, osOf(c)), "user_id" to u.id,
  "user_settings" to obj("locale" to u.settings.o("localization")?.s("locale"), "theme" to u.settings.o("appearance")?.s("theme")))

fun osOf(c: Call): String = runCatching {
  (JSON.parseToJsonElement(String(Base64.getDecoder().decode(c.req.getHeader("X-Super-Properties")))) as JsonObject).s("os")
}.getOrNull() ?: "Unknown"

/** The user's badges in their chosen order, each with its hidden flag. */
fun State.heldBadges(u: User): List<JsonObject> = (u.misc["badges"] as? JsonArray).objs().mapNotNull { h ->
  badges[h.s("id")]?.let { it + obj("hidden" to (h.b("hidden") == true)) }
}

fun State.friends(uid: String) = rels[uid].orEmpty().filter { it.value.type == 1 }.keys

// relationships
fun State.relAdd(a: String, b: String, type: Int) {
  val r = rels.getOrPut(a) { LinkedHashMap() }.getOrPut(b) { Rel(type) }
  r.type = type
  toUsers(listOf(a), "RELATIONSHIP_ADD") { relJson(a, b, r) + obj("should_notify" to (type == 3)) }
}

fun State.relDel(a: String, b: String) {
  val r = rels[a]?.remove(b) ?: return
  toUsers(listOf(a), "RELATIONSHIP_REMOVE") { obj("id" to b, "type" to r.type, "nickname" to r.nickname) }
}

fun State.friendRequest(me: String, t: String) {
  if (t == me) fail(400, 80003, "Cannot send friend request to self.")
  if (rel(t, me)?.type == 2) fail(400, 80001, "Friend request blocked.")
  when (rel(me, t)?.type) {
    1, 4 -> {}
    3 -> { relAdd(me, t, 1); relAdd(t, me, 1) }
    else -> { relAdd(me, t, 4); relAdd(t, me, 3) }
  }
}

fun State.e2eeEntry(u: User): JsonObject {
  val k = u.e2ee
  return obj("identity_key" to k.identity, "identity_created_at" to k.identityAt, "previous_identity" to k.previous?.let { obj("public_key" to it) },
    "devices" to k.devices.values.toList(), "backup_key" to k.backup?.let { obj("public_key" to it["backup_public_key"], "signature" to it["backup_key_signature"]) })
}

fun State.e2eeOverview(u: User) = obj("devices" to u.e2ee.devices.values.toList(), "channels" to NONE, "plaintext_channels" to NONE,
  "private_by_default" to u.e2ee.privateByDefault, "identity_key" to u.e2ee.identity, "identity_created_at" to u.e2ee.identityAt)

fun State.userRoutes(r: Router) {
  // instance / auth
  r.on("POST /auth/register", auth = false) {
    val name = o.s("username")
    validUsername(name)
    val pw = o.s("password")
    if (pw == null || pw.length !in 8..72) bad("password", "Must be between 8 and 72 in length.")
    if (o.b("consent") == false) bad("consent", "You need to agree to the terms of service to continue.")
    o.s("token")?.let { if (!regTokens.remove(it)) bad("token", "This invite is invalid or was used already.") }
    val email = o.s("email")?.trim()?.ifEmpty { null }
    if (email != null && (!email.contains('@') || users.values.any { it.email.equals(email, true) }))
      bad("email", if (email.contains('@')) "Email is already registered." else "Not a well formed email address.", "EMAIL_INVALID")
    val u = createUser(name!!, pw, email, o.s("global_name")?.trim()?.ifEmpty { null })
    obj("token" to issueToken(u, osOf(this)), "user_id" to u.id)
  }
  r.on("POST /auth/login", auth = false) {
    val u = byName(o.s("login")?.trim().orEmpty())?.takeIf { it.password == o.s("password") }
      ?: fail(400, 50035, "Invalid Form Body", obj("errors" to ks("login password").associateWith {
        obj("_errors" to listOf(obj("code" to "INVALID_LOGIN", "message" to "Login or password is invalid.")))
      }))
    if (u.totp != null) {
      val ticket = randomToken()
      // The login ticket expires 300_000 ms (five minutes) after it is issued, and
      // /auth/mfa/:method refuses it after that.
      tickets[ticket] = u.id to now() + 300_000
      // This stub always offers TOTP and backup codes, never SMS or security keys (webauthn is
      // null); the real service lists whichever methods the account has set up.
      obj("token" to null, "user_id" to u.id, "mfa" to true, "ticket" to ticket, "totp" to true, "backup" to true, "sms" to false, "webauthn" to null)
    } else loginAnswer(u, this)
  }
  r.on("POST /auth/mfa/:method", auth = false) {
    val t = tickets[o.s("ticket")]?.takeIf { it.second > now() } ?: fail(400, 60006, "Invalid two-factor auth ticket")
    val u = user(t.first)
    when (p("method")) { "totp" -> checkMfa(u, o.s("code")); "backup" -> checkMfa(u, o.s("code"), backupOnly = true); else -> fail(400, 60008, "This two-factor method isn't available") }
    tickets.remove(o.s("ticket"))
    loginAnswer(u, this)
  }
  // In this stub the reset request is accepted and nothing more happens, so no reset mail is sent;
  // the real service emails a password reset link.
  r.on("POST /auth/forgot", auth = false) { null }
  r.on("POST /auth/logout", auth = false) { token?.let { tokens.remove(it); gw.kill(it) }; null }
  r.on("GET /auth/sessions") {
    obj("user_sessions" to tokens.values.filter { it.uid == uid }.map {
      // This stub uses the token's creation time as the last-used time, copies the os into
      // platform and always reports the location "Local"; the real service reports actual last use
      // and an approximate location.
      obj("id_hash" to it.hash, "approx_last_used_time" to iso(it.created), "client_info" to obj("os" to it.os, "platform" to it.os, "location" to "Local"), "current" to (it.token == token))
    })
  }
  r.on("POST /auth/sessions/logout") {
    val hashes = o.a("session_id_hashes").strs().toSet()
    tokens.values.filter { it.uid == uid && it.hash in hashes }.forEach { tokens.remove(it.token); gw.kill(it.token) }
    null
  }
  r.on("POST /auth/verify/view-backup-codes-challenge") {
    checkPassword(me, o.s("password"))
    val nonce = randomToken()
    tickets["nonce:$nonce"] = uid to now() + 300_000
    obj("nonce" to nonce, "regenerate_nonce" to nonce)
  }
  r.on("POST /users/@me/mfa/codes-verification") {
    tickets.remove("nonce:${o.s("nonce")}")?.takeIf { it.first == uid && it.second > now() } ?: fail(400, 60011, "Invalid key or nonce")
    if (o.b("regenerate") == true || me.backup.isEmpty()) me.backup = MutableList(10) { Code(randomCode(8).lowercase()) }
    obj("backup_codes" to me.backup.map { obj("user_id" to uid, "code" to it.code, "consumed" to it.used) })
  }
  r.on("POST /users/@me/mfa/totp/enable") {
    checkPassword(me, o.s("password"))
    val secret = o.s("secret")?.replace(" ", "")?.uppercase() ?: req("secret")
    if (me.totp != null) fail(400, 60001, "This account already has two-factor authentication enabled")
    if (!Totp.check(secret, o.s("code").orEmpty())) fail(400, 60008, "Invalid two-factor code")
    me.totp = secret
    me.backup = MutableList(10) { Code(randomCode(8).lowercase()) }
    userChanged(me)
    obj("token" to token, "backup_codes" to me.backup.map { obj("user_id" to uid, "code" to it.code, "consumed" to false) })
  }
  r.on("POST /users/@me/mfa/totp/disable") {
    if (me.totp == null) fail(400, 60002, "Two-factor authentication is not enabled")
    checkMfa(me, o.s("code"))
    me.totp = null; me.backup.clear()
    userChanged(me)
    obj("token" to token)
  }
  r.on("POST /mfa/finish") {
    val t = tickets.remove(o.s("ticket"))?.takeIf { it.first == uid && it.second > now() } ?: fail(400, 60006, "Invalid two-factor auth ticket")
    checkMfa(me, o.s("data"), backupOnly = o.s("mfa_type") == "backup")
    val mt = randomToken()
    mfaTokens[mt] = t.first to now() + 300_000
    obj("token" to mt)
  }

  // me / profile / settings
  r.on("GET /users/@me") { me(me) }
  r.on("PATCH /users/@me") {
    val u = me; val b = o
    if (b.s("username") != null && b.s("username") != u.username) { checkPassword(u, b.s("password")); validUsername(b.s("username"), u); u["username"] = b.s("username") }
    if ("email" in b && b.s("email") != u.email) {
      checkPassword(u, b.s("password"))
      val e = b.s("email")?.trim()
      if (e == null || !e.contains('@') || users.values.any { it !== u && it.email.equals(e, true) }) bad("email", "Email is invalid or already registered.")
      u.email = e
    }
    b.s("new_password")?.let { np ->
      checkPassword(u, b.s("password"))
      if (np.length !in 8..72) bad("new_password", "Must be between 8 and 72 in length.")
      u.password = np
      revokeTokens(u.id, keep = token)
    }
    if ("global_name" in b) u["global_name"] = b.s("global_name")?.trim()?.ifEmpty { null }?.also { checkLen("global_name", it, 1, 32) }
    if ("avatar" in b) u["avatar"] = image("avatars/${u.id}", b["avatar"])
    if ("banner" in b) u["banner"] = image("banners/${u.id}", b["banner"])
    if ("accent_color" in b) u["accent_color"] = b["accent_color"]
    equipCollectibles(u, b)
    listOf("bio", "pronouns").forEach { if (it in b) u.profile[it] = b[it]!! }
    val style = listOf("display_name_font_id" to "font_id", "display_name_effect_id" to "effect_id", "display_name_colors" to "colors").filter { it.first in b }
    if (style.isNotEmpty()) u["display_name_styles"] = (u.obj("display_name_styles") ?: EMPTY) + JsonObject(style.associate { it.second to b[it.first]!! })
    userChanged(u)
    me(u) + obj("token" to token)
  }
  r.on("GET /users/:u") { pub(user(userParam("u"))) }
  r.on("PATCH /users/@me/profile") {
    ks("bio pronouns accent_color theme_colors profile_effect").forEach { if (it in o) me.profile[it] = o[it]!! }
    if ("banner" in o) { me.profile["banner"] = image("banners/$uid", o["banner"]).js(); me["banner"] = me.profile["banner"] }
    o.s("bio")?.let { checkLen("bio", it, 0, 190) }
    userChanged(me)
    JsonObject(me.profile)
  }
  r.on("GET /users/:u/profile") {
    val u = user(userParam("u"))
    val g = q("guild_id")?.let { guilds[it] }?.takeIf { uid in it.members }
    val m = g?.members?.get(u.id)
    val mutual = if (u.id == uid) emptySet() else friends(uid) intersect friends(u.id)
    obj("user" to pub(u) + obj("bio" to u.profile["bio"]), "user_profile" to JsonObject(u.profile),
      "guild_member_profile" to m?.let { obj("guild_id" to g.id, "bio" to it["bio"], "pronouns" to it["pronouns"], "banner" to it["banner"], "theme_colors" to it.f["theme_colors"]) },
      "guild_member" to m?.let { memberJson(g, it) },
      "mutual_guilds" to if (u.id == uid) emptyList() else guilds.values.filter { uid in it.members && u.id in it.members }.map { obj("id" to it.id, "nick" to it.members[u.id]?.get("nick")) },
      "mutual_friends" to mutual.map { pub(it) }, "mutual_friends_count" to mutual.size,
      "wishlist_settings" to (u.misc["wishlist"] as? JsonObject)?.let { obj(it.s("id")!! to obj("visibility" to it["visibility"])) },
      "badges" to heldBadges(u).filter { it.b("hidden") != true }.map { JsonObject(it - "hidden" - "hideable") },
      "premium_since" to null, "premium_type" to 0, "connected_accounts" to NONE, "widgets" to (u.misc["widgets"] ?: NONE))
  }
  r.on("GET /users/@me/notes/:u") { obj("user_id" to uid, "note_user_id" to p("u"), "note" to (me.notes[p("u")] ?: unknown("Note", 10013))) }
  r.on("PUT /users/@me/notes/:u") {
    val n = o.s("note")?.takeIf { it.isNotEmpty() }
    if (n == null) me.notes.remove(p("u")) else me.notes[p("u")] = n
    toUsers(listOf(uid), "USER_NOTE_UPDATE") { obj("id" to p("u"), "note" to n.orEmpty()) }; null
  }
  for ((n, field) in listOf(1 to "settings", 2 to "frecency")) {
    fun User.proto() = if (n == 1) settings else frecency
    r.on("GET /users/@me/settings-proto/$n/json") { obj("settings" to me.proto()) }
    r.on("PATCH /users/@me/settings-proto/$n/json") {
      val part = o.o("settings") ?: req("settings")
      val oldStatus = me.settings.o("status")?.s("status")
      if (n == 1) me.settings = JsonObject(me.settings + part) else me.frecency = JsonObject(me.frecency + part)
      toUsers(listOf(uid), "USER_SETTINGS_UPDATE") { obj("settings" to me.proto(), "type" to n, "partial" to false, "proto" to field) }
      val st = me.settings.o("status")?.s("status")
      if (n == 1 && st != null && st != oldStatus) { gw.live(uid).forEach { it.status = st; it.since = now() }; presenceChanged(uid) }
      obj("settings" to me.proto())
    }
  }
  r.on("GET /users/@me/read-states") {
    val ids = q("channel_ids")?.split(",")?.filter { it.isNotBlank() } ?: reads[uid].orEmpty().keys.toList()
    ids.mapNotNull { chans[it] }.filter { canSee(it, uid) }.map { c ->
      read(uid, c.id).let { obj("channel_id" to c.id, "id" to c.id, "last_message_id" to it.last, "mention_count" to it.mentions) }
    }
  }
  r.on("GET /users/@me/mentions") {
    val limit = qi("limit", 25, 100); val before = q("before")?.toLongOrNull() ?: Long.MAX_VALUE
    val roles = q("roles") != "false"; val everyone = q("everyone") != "false"; val gid = q("guild_id")
    chans.values.filter { (gid == null || it.guildId == gid) && canSee(it, uid) }.flatMap { c ->
      val myRoles = guildOf(c)?.members?.get(uid)?.roles.orEmpty()
      c.msgs.headMap(before, false).values.filter { m -> m.aid != uid &&
        (uid in m.mentions || (everyone && m.bool("mention_everyone")) || (roles && m.mentionRoles.any { it in myRoles })) }
    }.sortedByDescending { it.id.toLong() }.take(limit).map { msgJson(it, uid) }
  }
  r.on("GET /users/@me/badges") { obj("badges" to heldBadges(me)) }
  r.on("PATCH /users/@me/badges") {
    val held = heldBadges(me).associateBy { it.s("id")!! }
    val sent = o.a("badges").objs()
    sent.forEach { if (it.s("id") !in held) bad("badges", "You don't have this badge.") }
    val order = sent.map { it.s("id")!! }.distinct().let { it + (held.keys - it.toSet()) }
    val hidden = sent.associate { it.s("id") to it.b("hidden") }
    me.misc["badges"] = order.map { obj("id" to it, "hidden" to (held[it]!!.b("hideable") != false && (hidden[it] ?: held[it]!!.b("hidden") ?: false))) }.js()
    userChanged(me)
    obj("badges" to heldBadges(me))
  }
  r.on("GET /games") { q("game_ids").orEmpty().split(",").let { ids -> games.filter { it.s("id") in ids } } }
  r.on("GET /games/autocomplete") { q("q").orEmpty().trim().let { t -> games.filter { t.isNotEmpty() && it.s("name")!!.contains(t, true) }.take(25) } }
  r.on("GET /users/@me/widgets") { obj("widgets" to (me.misc["widgets"] ?: NONE)) }
  r.on("PUT /users/@me/widgets") { me.misc["widgets"] = o["widgets"] ?: NONE; obj("widgets" to me.misc["widgets"]) }
  // Features this server doesn't offer: fixed answers (an empty value means 204).
  mapOf("GET /policies/instance/config" to """{"register_email_required":"false","register_disabled":"false","register_allowNewRegistration":"true"}""",
    "GET /auth/captcha" to """{"register":false,"login":false}""", "GET /auth/pride-badges" to "[]", "PATCH /users/@me/profile-privacy" to "",
    "GET /users/@me/devices/fcm" to "{}", "POST /users/@me/devices" to "", "POST /users/@me/devices/fcm/test" to """{"sent":0,"reason":"No push service here"}""",
    "GET /widget-configs/featured" to """{"widgets":[]}""",
    "GET /users/@me/virtual-currency/balance" to """{"balance":0}""",
    "GET /guilds/:g/soundboard-sounds" to """{"items":[]}""",
    "GET /channels/:c/application-command-index|/users/@me/application-command-index" to """{"applications":[],"application_commands":[]}"""
  ).forEach { (k, v) -> r.on(k, auth = false) { if (v.isEmpty()) null else JSON.parseToJsonElement(v) } }
  // GIFs, sticker packs, discovery categories and What's New from the catalogue (StubServer.addGif, addStickerPack,
  // addDiscoveryCategory, addNews); standing, data export, reports and connections from what each account holds.
  fun gifJson(g: JsonObject) = g + obj("url" to "$base/gifs/${g.s("id")}", "src" to "$base/gifs/${g.s("id")}.png")
  r.on("GET /gifs/trending") {
    obj("categories" to gifs.groupBy { it.s("category") }.map { (c, gs) -> obj("name" to c, "src" to "$base/gifs/${gs.last().s("id")}.png") },
      "gifs" to gifs.reversed().map(::gifJson))
  }
  r.on("GET /gifs/search") {
    val words = q("q").orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    gifs.reversed().filter { g -> words.isNotEmpty() && words.all { "${g.s("title")} ${g.s("category")}".contains(it, true) } }.take(qi("limit", 50, 50)).map(::gifJson)
  }
  r.on("GET /sticker-packs") { obj("sticker_packs" to stickerPacks.values) }
  r.on("GET /discovery/categories") { discoveryCategories }
  r.on("GET /whats-new") { val post = news.lastOrNull(); obj("post" to post, "has_read" to (post == null || "${post.s("id")}:$uid" in newsRead)) }
  r.on("POST /whats-new/:id/read") { if (news.none { it.s("id") == p("id") }) unknown("Post", 10013); newsRead += "${p("id")}:$uid"; null }
  fun User.violations() = (misc["violations"] as? JsonArray).objs()
  r.on("GET /safety-hub/@me") {
    obj("account_standing" to obj("state" to (me.misc["standing"] ?: 100.js())), "guild_classifications" to NONE, "is_dsa_eligible" to true,
      "classifications" to me.violations().map { it + obj("max_expiration_time" to it["expires_at"]) })
  }
  r.on("PUT /safety-hub/request-review/:id") {
    if (me.violations().none { it.s("id") == p("id") }) unknown("Classification", 10013)
    me.misc["violations"] = me.violations().map { if (it.s("id") == p("id")) it + obj("appeal_status" to obj("status" to 1, "signal" to o.i("signal"))) else it }.js(); null
  }
  // This stub only records the request: status stays 0 and no archive is ever built, so a second
  // call returns the same record; the real service goes on to prepare the data package and sends
  // it to the user.
  r.on("POST /users/@me/harvest") { me.misc.getOrPut("harvest") { obj("harvest_id" to Ids.next(), "user_id" to uid, "status" to 0, "created_at" to iso()) } }
  r.on("GET /users/@me/harvest") { me.misc["harvest"] }
  r.on("GET /reporting/menu/:type") {
    val reasons = listOf("Spam", "Harassment", "Something else")
    // This stub serves one fixed menu for every report type (three reasons, each a submit node
    // numbered from 2); the real service serves a different menu for each type.
    obj("name" to p("type"), "version" to "1.0", "variant" to "1", "root_node_id" to 1, "nodes" to
      mapOf("1" to obj("id" to 1, "header" to "Why are you reporting this ${p("type")}?", "children" to reasons.mapIndexed { i, n -> listOf(n, i + 2) })) +
      reasons.mapIndexed { i, n -> "${i + 2}" to obj("id" to i + 2, "header" to n, "description" to "Instance staff will review your report.", "button" to obj("type" to "submit")) })
  }
  r.on("POST /reporting/:type") { val id = Ids.next(); reports += o + obj("id" to id, "type" to p("type"), "reporter_id" to uid, "created_at" to iso()); obj("report_id" to id) }
  r.on("GET /guilds/:g/integrations") {
    val g = guild(p("g")); needG(g, uid, P.MANAGE_GUILD)
    commands.filter { it.guildId == g.id }.map { it.bot }.distinct().map { b -> obj("id" to b.id, "name" to b.username, "type" to "discord", "enabled" to true,
      "application" to obj("id" to b.id, "name" to b.username, "icon" to null, "description" to "", "bot" to pub(b))) }
  }
  fun appsOf(u: String) = commands.filter { guilds[it.guildId]?.members?.containsKey(u) == true }.map { it.bot }.distinct()
  r.on("GET /applications/:a/widget-configs") { if (commands.none { it.bot.id == p("a") }) unknown("Application", 10002); NONE }
  r.on("GET /users/:u/application-identities") {
    obj("identities" to appsOf(userParam("u")).map { obj("application_id" to it.id, "application" to obj("id" to it.id, "name" to it.username), "profile" to obj("data" to obj("dynamic" to NONE))) })
  }
  r.on("GET /users/@me/widgets/suggested-games") { obj("suggested_games" to games.map { it.s("id") }) }
  val services = listOf("github", "spotify", "steam")
  fun User.connections() = (misc["connections"] as? JsonArray).objs()
  fun Call.connection() = me.connections().firstOrNull { it.s("type") == p("type") && it.s("id") == p("id") } ?: unknown("Connection", 10013)
  r.on("GET /connections") { JsonObject(services.associateWith { obj("enabled" to true) }) }
  r.on("GET /users/@me/connections") { me.connections() }
  r.on("PATCH /users/@me/connections/:type/:id") {
    val c = connection(); val new = c + JsonObject(o.filterKeys { it in ks("visibility show_activity friend_sync metadata_visibility") })
    me.misc["connections"] = me.connections().map { if (it == c) new else it }.js(); new
  }
  r.on("DELETE /users/@me/connections/:type/:id") { val c = connection(); me.misc["connections"] = (me.connections() - c).js(); null }
  // The outside sign-in service's stand-in is the page at this url on this server (StubServer.signIn): it answers at once.
  r.on("GET /connections/:type/authorize") {
    if (p("type") !in services) unknown("Connection type", 10013)
    val st = randomToken(); oauth[st] = Triple(uid, p("type"), randomCode(16))
    obj("url" to "$base/connections/${p("type")}/authorize?state=$st")
  }
  r.on("POST /connections/:type/callback") {
    val (u, type, code) = oauth[o.s("state")] ?: bad("state", "This sign-in has expired.")
    if (u != uid || type != p("type") || code != o.s("code")) bad("code", "This sign-in has expired.")
    oauth.remove(o.s("state"))
    val c = obj("id" to Ids.next(), "type" to type, "name" to me.username, "verified" to true, "revoked" to false, "visibility" to 1,
      "show_activity" to true, "friend_sync" to (o.b("friend_sync") ?: false), "integrations" to NONE)
    me.misc["connections"] = (me.connections() + c).js(); c
  }

  // relationships
  r.on("GET /users/@me/relationships") { rels[uid].orEmpty().map { (o, rel) -> relJson(uid, o, rel) } }
  r.on("POST /users/@me/relationships") {
    val t = byName(o.s("username")?.trim()?.removePrefix("@").orEmpty()) ?: fail(400, 80004, "No user with that username exists.")
    friendRequest(uid, t.id); null
  }
  r.on("PUT /users/@me/relationships/:u") {
    val t = user(p("u")).id
    if (o.i("type") == 2) { relAdd(uid, t, 2); if (rel(t, uid)?.type != 2) relDel(t, uid) } else friendRequest(uid, t)
    null
  }
  r.on("DELETE /users/@me/relationships/:u") {
    val t = p("u")
    val mine = rel(uid, t) ?: return@on null
    relDel(uid, t)
    if (mine.type != 2 && rel(t, uid)?.type != 2) relDel(t, uid)
    null
  }
  r.on("PATCH /users/@me/relationships/:u") {
    val rel = rel(uid, p("u")) ?: unknown("Relationship", 10013)
    rel.nickname = o.s("nickname")?.ifEmpty { null }
    toUsers(listOf(uid), "RELATIONSHIP_UPDATE") { relJson(uid, p("u"), rel) }; null
  }
  r.on("PUT|DELETE /users/@me/relationships/:u/ignore") {
    val t = user(p("u")).id
    val rel = rels.getOrPut(uid) { LinkedHashMap() }.getOrPut(t) { Rel(0) }
    rel.ignored = req.method == "PUT"
    if (rel.type == 0 && !rel.ignored) rels[uid]?.remove(t)
    toUsers(listOf(uid), "RELATIONSHIP_UPDATE") { relJson(uid, t, rel) }; null
  }

  // server tag, account removal, instance invites, wishlist, QR login
  r.on("PUT /users/@me/clan") {
    val g = o.s("identity_guild_id")?.let { guild(it) }
    if (g != null && (uid !in g.members || g["tag"] == null)) bad("identity_guild_id", "This server has no tag you can wear.")
    me["primary_guild"] = g?.let { obj("identity_guild_id" to it.id, "identity_enabled" to true, "tag" to it["tag"], "badge" to it["badge"]) }
    userChanged(me); null
  }
  // disabling ends every session (the next login turns the account back on, as the app says); a deleted account can't log in again
  r.on("POST /users/@me/disable|/users/@me/delete") {
    checkPassword(me, o.s("password"))
    if (url.pathSegments.last() == "delete") me.disabled = true
    revokeTokens(uid); null
  }
  r.on("GET /auth/generate-registration-tokens") {
    // Each token is added to regTokens so that /auth/register can spend it once; count defaults to
    // 1.
    obj("tokens" to List(qi("count", 1, 10)) { randomToken().also { regTokens += it } }.map { if (q("include_url") == "true") "$base/register?token=$it" else it })
  }
  r.on("POST /users/@me/wishlist/items") {
    val sku = products[o.s("sku_id")]?.s("sku_id") ?: unknown("SKU", 10013)
    val w = me.misc["wishlist"] as? JsonObject ?: obj("id" to Ids.next(), "visibility" to 1, "items" to NONE)
    (w + obj("items" to (w.a("items").objs().filter { it.s("sku_id") != sku } + obj("sku_id" to sku)))).also { me.misc["wishlist"] = it }
  }
  fun Call.wishlist() = (me.misc["wishlist"] as? JsonObject)?.takeIf { it.s("id") == p("w") } ?: unknown("Wishlist", 10013)
  r.on("PATCH /users/@me/wishlists/:w") { (wishlist() + obj("visibility" to o.i("visibility"))).also { me.misc["wishlist"] = it } }
  r.on("DELETE /users/@me/wishlists/:w/items/:sku") {
    val w = wishlist()
    (w + obj("items" to w.a("items").objs().filter { it.s("sku_id") != p("sku") })).also { me.misc["wishlist"] = it }
  }
  r.on("GET /wishlists/:w") {
    users.values.firstNotNullOfOrNull { u -> (u.misc["wishlist"] as? JsonObject)?.takeIf { it.s("id") == p("w") } } ?: unknown("Wishlist", 10013)
  }
  // the app approves a login that another device shows as a QR code (StubServer.remoteLogin)
  fun Call.pending() = remoteAuth.values.firstOrNull { it["handshake_token"] == o.s("handshake_token") && it["user_id"] == uid } ?: unknown("Remote Auth Session", 10012)
  r.on("POST /users/@me/remote-auth") {
    val ra = remoteAuth[o.s("fingerprint")]?.takeIf { it["user_id"] == null } ?: fail(400, 10012, "This QR code expired. Refresh it and scan again.")
    ra["user_id"] = uid; ra["handshake_token"] = randomToken()
    obj("handshake_token" to ra["handshake_token"])
  }
  r.on("POST /users/@me/remote-auth/finish") { pending()["token"] = issueToken(me, "Desktop"); null }
  r.on("POST /users/@me/remote-auth/cancel") { remoteAuth.remove(pending().id); null }

  // DMs and group DMs
  r.on("GET /users/@me/channels") { chans.values.filter { it.isDm && uid in it.recips && it.id !in me.closedDms }.map { chanJson(it, uid) } }
  r.on("POST /users/@me/channels") {
    val ids = (o.a("recipients").strs() + listOfNotNull(o.s("recipient_id"))).distinct().filter { it != uid }
    ids.forEach { user(it) }
    if (ids.size == 1 && "name" !in o) {
      val other = ids[0]
      var c = chans.values.firstOrNull { it.type == 1 && it.recips == setOf(uid, other) }
      if (c == null) {
        c = Chan(Ids.next()).apply { this["type"] = 1; this["flags"] = 0; recips += uid; recips += other }
        chans[c.id] = c
        users[other]!!.closedDms += c.id
        me.closedDms += c.id
      }
      if (me.closedDms.remove(c.id)) toUsers(listOf(uid), "CHANNEL_CREATE") { chanJson(c, it) }
      chanJson(c, uid)
    } else {
      if (ids.size > 9) bad("recipients", "Maximum number of group DM recipients reached (10)")
      val c = Chan(Ids.next()).apply { this["type"] = 3; this["flags"] = 0; this["owner_id"] = uid; this["name"] = o.s("name"); this["icon"] = null; recips += uid; recips += ids }
      chans[c.id] = c
      toUsers(c.recips, "CHANNEL_CREATE") { chanJson(c, it) }
      chanJson(c, uid)
    }
  }
  r.on("PUT /channels/:c/recipients/:u") {
    val c = chan(p("c"))
    if (uid !in c.recips) noAccess()
    if (c.type != 3) fail(400, 50035, "Recipients can only be added to group conversations")
    val t = user(p("u")).id
    if (t in c.recips) return@on null
    if (c.recips.size >= 10) fail(400, 30023, "Maximum number of group DM recipients reached (10)")
    c.recips += t
    toUsers(c.recips - t, "CHANNEL_RECIPIENT_ADD") { obj("channel_id" to c.id, "user" to pub(t)) }
    toUsers(listOf(t), "CHANNEL_CREATE") { chanJson(c, it) }
    systemMessage(c, uid, 1, mentions = listOf(t))
    null
  }
  r.on("DELETE /channels/:c/recipients/:u") {
    val c = chan(p("c"))
    val t = p("u")
    if (c.type != 3 || uid !in c.recips) noAccess()
    if (t != uid && c["owner_id"] != uid) denied()
    leaveGroup(c, t, uid); null
  }

  // E2EE key directory and backups
  r.on("GET /users/@me/e2ee") { e2eeOverview(me) }
  r.on("PUT /users/@me/e2ee/identity") {
    val k = o.s("public_key") ?: req("public_key")
    if (me.e2ee.identity != null && me.e2ee.identity != k) fail(409, 0, "An identity key is already registered; reset it first.")
    if (me.e2ee.identity == null) { me.e2ee.identity = k; me.e2ee.identityAt = iso() }
    e2eeOverview(me)
  }
  r.on("POST /users/@me/e2ee/devices") {
    val id = o.s("device_id") ?: req("device_id")
    if (o.o("prekey") == null || o.s("signing_key") == null) req("prekey")
    val d = obj("device_id" to id, "signing_key" to o.s("signing_key"), "identity_signature" to o.s("identity_signature"), "name" to o.s("name"),
      "prekey" to o.o("prekey"), "status" to "active", "created_at" to iso(), "revoked_at" to null)
    me.e2ee.devices[id] = d; d
  }
  r.on("PUT /users/@me/e2ee/devices/:d/prekey") {
    val d = me.e2ee.devices[p("d")] ?: unknown("Device", 10000)
    (d + obj("prekey" to obj("id" to o.i("id"), "public_key" to o.s("public_key"), "signature" to o.s("signature")))).also { me.e2ee.devices[p("d")] = it }
  }
  r.on("GET /users/@me/e2ee/backup") { me.e2ee.backup ?: unknown("Backup", 10000) }
  r.on("PUT /users/@me/e2ee/backup") {
    val v = (me.e2ee.backup?.i("version") ?: 0) + 1
    (o + obj("version" to v, "updated_at" to iso())).also { me.e2ee.backup = it }
  }
  r.on("PATCH /users/@me/e2ee/backup") {
    val b = me.e2ee.backup ?: unknown("Backup", 10000)
    if (o.i("version") != null && o.i("version") != b.i("version")) fail(409, 0, "The backup changed; fetch it again.")
    (b + o + obj("version" to (b.i("version") ?: 0) + 1, "updated_at" to iso())).also { me.e2ee.backup = it }
  }
  r.on("GET /users/@me/e2ee/backup/escrow") {
    me.e2ee.escrow?.let { it - "backup_secret" - "signature" }?.let { JsonObject(it) } ?: obj("ready" to false)
  }
  r.on("PUT /users/@me/e2ee/backup/escrow") {
    me.e2ee.escrow = o + obj("ready" to true, "backup_public_key" to me.e2ee.backup?.s("backup_public_key"), "updated_at" to iso()); null
  }
  r.on("POST /users/@me/e2ee/backup/escrow/recover") {
    checkPassword(me, o.s("password"))
    obj("backup_secret" to (me.e2ee.escrow?.s("backup_secret") ?: unknown("Escrow", 10000)))
  }
  r.on("POST /users/@me/e2ee/password") { checkPassword(me, o.s("password")); null }
  r.on("POST /users/@me/e2ee/reset") {
    checkPassword(me, o.s("password"))
    val k = me.e2ee
    k.previous = k.identity; k.identity = o.s("public_key"); k.identityAt = iso()
    k.devices.replaceAll { _, d -> if (d.s("status") == "revoked") d else d + obj("status" to "revoked", "revoked_at" to iso()) }
    k.backup = null; k.escrow = null; k.stored.clear()
    e2eeOverview(me)
  }
  r.on("POST /e2ee/keys/query") {
    val cid = o.s("channel_id")
    val ids = cid?.let { chan(it).also { c -> need(c, uid) }.let(::viewers) } ?: o.a("user_ids").strs()
    obj("users" to ids.mapNotNull { users[it] }.associate { it.id to e2eeEntry(it) }, "channel_members" to if (cid != null) ids else null)
  }
  r.on("POST /users/@me/e2ee/backup/keys") {
    o.a("keys").objs().forEach { k -> k.s("message_id")?.let { me.e2ee.stored[it] = k } }; null
  }
  r.on("POST /users/@me/e2ee/backup/keys/query") { obj("keys" to o.a("message_ids").strs().mapNotNull { me.e2ee.stored[it] }) }
}

fun State.leaveGroup(c: Chan, t: String, actor: String) {
  if (!c.recips.remove(t)) return
  toUsers(listOf(t), "CHANNEL_DELETE") { chanJson(c, it) }
  if (c.recips.isEmpty()) { chans.remove(c.id); return }
  if (c["owner_id"] == t) c["owner_id"] = c.recips.first()
  toUsers(c.recips, "CHANNEL_RECIPIENT_REMOVE") { obj("channel_id" to c.id, "user" to pub(t)) }
  systemMessage(c, actor, 2, mentions = listOf(t))
  if (c["owner_id"] != null) toUsers(c.recips, "CHANNEL_UPDATE") { chanJson(c, it) }
}

fun JsonElement?.orEmptyObj(): JsonObject = this as? JsonObject ?: EMPTY
