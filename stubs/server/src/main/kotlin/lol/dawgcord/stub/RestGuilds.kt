// Part of the stand-in chat server for local runs and tests (not the real service).
// Servers: creation, settings, roles, members, bans, invites, emoji, stickers, webhooks, templates, events, AutoMod, audit log.
package lol.dawgcord.stub

import kotlinx.serialization.json.*

private val GUILD_KEYS = ks("name description icon banner splash system_channel_id system_channel_flags rules_channel_id public_updates_channel_id " +
  "safety_alerts_channel_id afk_channel_id afk_timeout verification_level default_message_notifications explicit_content_filter preferred_locale features premium_progress_bar_enabled")
private val ROLE_KEYS = ks("name color colors hoist mentionable permissions icon unicode_emoji")
private val EMOJI_NAME = Regex("^[A-Za-z0-9_]{2,32}$")

fun State.newRole(g: Guild, id: String, name: String, perms: Long, pos: Int) = Role(id).also { r ->
  r["name"] = name; r["color"] = 0; r["colors"] = obj("primary_color" to 0, "secondary_color" to null, "tertiary_color" to null)
  r["hoist"] = false; r["icon"] = null; r["unicode_emoji"] = null; r["position"] = pos; r["permissions"] = perms.toString()
  r["managed"] = false; r["mentionable"] = false; r["flags"] = 0
  g.roles[id] = r
}

fun State.newChannel(gid: String?, type: Int, name: String?, parent: String? = null, pos: Int = 0) = Chan(Ids.next()).also { c ->
  c["type"] = type; c["guild_id"] = gid; c["name"] = name; c["position"] = pos; c["parent_id"] = parent; c["flags"] = 0
  if (type != 4) { c["topic"] = null; c["nsfw"] = false; c["rate_limit_per_user"] = 0 }
  if (type == 2 || type == 13) { c["bitrate"] = 64000; c["user_limit"] = 0; c["rtc_region"] = null }
  if (type == 15 || type == 16) { c["available_tags"] = NONE; c["default_reaction_emoji"] = null; c["default_sort_order"] = null; c["default_forum_layout"] = 0 }
  chans[c.id] = c
}

fun State.addMember(g: Guild, uid: String) = Member(uid).also { m ->
  m["nick"] = null; m["avatar"] = null; m["banner"] = null; m["joined_at"] = iso(); m["premium_since"] = null
  m["deaf"] = false; m["mute"] = false; m["communication_disabled_until"] = null
  g.members[uid] = m
}

fun State.newGuild(owner: String, name: String, icon: JsonElement?): Guild {
  val g = Guild(Ids.next())
  ks("icon description banner splash system_channel_id rules_channel_id public_updates_channel_id safety_alerts_channel_id afk_channel_id vanity_url_code").forEach { g[it] = null }
  ks("verification_level default_message_notifications explicit_content_filter mfa_level premium_tier system_channel_flags nsfw_level").forEach { g[it] = 0 }
  g["name"] = name; g["owner_id"] = owner; g["features"] = NONE; g["preferred_locale"] = "en-US"; g["afk_timeout"] = 300; g["premium_progress_bar_enabled"] = false
  guilds[g.id] = g
  g["icon"] = image("icons/${g.id}", icon)
  newRole(g, g.id, "@everyone", P.MEMBER, 0)
  addMember(g, owner)
  return g
}

fun State.join(g: Guild, uid: String): Boolean {
  if (uid in g.members) return false
  if (uid in g.bans) fail(403, 40007, "You are banned from this server.")
  val m = addMember(g, uid)
  toUsers(listOf(uid), "GUILD_CREATE") { guildJson(g, it) }
  toUsers(g.members.keys - uid, "GUILD_MEMBER_ADD") { memberJson(g, m) + obj("guild_id" to g.id) }
  g["system_channel_id"]?.let { chans[it] }?.let { systemMessage(it, uid, 7) }
  return true
}

fun State.removeMember(g: Guild, uid: String) {
  g.members.remove(uid) ?: return
  if (voice[uid]?.s("guild_id") == g.id) leaveVoice(uid)
  chans.values.filter { it.guildId == g.id }.forEach { it.tmembers.remove(uid) }
  toUsers(listOf(uid), "GUILD_DELETE") { obj("id" to g.id, "unavailable" to false) }
  toGuild(g, "GUILD_MEMBER_REMOVE") { obj("guild_id" to g.id, "user" to pub(uid)) }
}

fun State.deleteGuild(g: Guild) {
  val ms = g.members.keys.toList()
  voice.values.filter { it.s("guild_id") == g.id }.map { it.s("user_id")!! }.forEach { leaveVoice(it) }
  guilds.remove(g.id)
  chans.values.removeIf { it.guildId == g.id }
  invites.values.removeIf { it["guild_id"] == g.id }
  webhooks.values.removeIf { it["guild_id"] == g.id }
  templates.values.removeIf { it["source_guild_id"] == g.id }
  toUsers(ms, "GUILD_DELETE") { obj("id" to g.id, "unavailable" to false) }
}

fun State.snapshot(g: Guild) = JsonObject(g.f.filterKeys { it in "name description verification_level default_message_notifications explicit_content_filter preferred_locale afk_timeout system_channel_flags".split(' ') }) +
  obj("roles" to g.roles.values.sortedBy { it.pos }.map { it.json() }, "channels" to chans.values.filter { it.guildId == g.id && !it.isThread }.map { chanJson(it, null) })

fun State.templateJson(t: Rec) = t.json().let { JsonObject(it - "id") } + obj("code" to t.id, "creator" to t["creator_id"]?.let { pub(it) })

fun State.webhookJson(w: Rec) = w.json() + obj("user" to w["creator_id"]?.let { pub(it) }, "url" to "$base/api/v9/webhooks/${w.id}/${w["token"]}")

fun defaultGuildSettings(gid: String) = obj("guild_id" to gid.takeIf { it != "@me" }, "muted" to false, "mute_config" to null, "message_notifications" to 1,
  "suppress_everyone" to false, "suppress_roles" to false, "mobile_push" to true, "hide_muted_channels" to false, "channel_overrides" to NONE,
  "flags" to 0, "notify_highlights" to 0, "version" to 0)

/** AutoMod on a new message: keyword rules (with * wildcards and an allow list) block it or post an alert. */
fun State.automod(g: Guild, c: Chan, uid: String, content: String) {
  if (base(g, uid) and P.MANAGE_GUILD != 0L) return
  val roles = g.members[uid]?.roles ?: return
  val text = content.lowercase()
  for (rule in g.rules.values) {
    // Only keyword rules (trigger type 1) are checked here. Rules of the other trigger types
    // accepted on creation are stored but never act, whereas the real service enforces them. Of
    // the actions, only block (1) and alert (2) are carried out; a timeout action (3) is never
    // applied to the member.
    if (!rule.bool("enabled") || rule.int("trigger_type") != 1) continue
    if ((rule.f["exempt_channels"] as? JsonArray).strs().any { it == c.id || it == c.parentId } || (rule.f["exempt_roles"] as? JsonArray).strs().any { it in roles }) continue
    val meta = rule.obj("trigger_metadata") ?: EMPTY
    val hit = meta.a("keyword_filter").strs().firstOrNull { kw ->
      Regex(kw.lowercase().split("*").joinToString("\\w*") { Regex.escape(it) }.let { if ('*' in kw) it else "\\b$it\\b" }).containsMatchIn(text) &&
        meta.a("allow_list").strs().none { text.contains(it.lowercase()) }
    } ?: continue
    val actions = (rule.f["actions"] as? JsonArray).objs()
    actions.firstOrNull { it.i("type") == 2 }?.o("metadata")?.s("channel_id")?.let { chans[it] }?.let {
      systemMessage(it, uid, 24, mapOf("content" to content, "embeds" to listOf(obj("type" to "auto_moderation_message", "description" to "${rule["name"]}: $hit in <#${c.id}>"))))
    }
    actions.firstOrNull { it.i("type") == 1 }?.let { fail(400, 200000, it.o("metadata")?.s("custom_message") ?: "Message was blocked by automatic moderation") }
  }
}

fun State.guildRoutes(r: Router) {
  fun Call.g() = guild(p("g"))
  fun Call.gm(bits: Long = 0L, alt: Long = -1L) = g().also { needG(it, uid, bits, alt) }
  /** PATCH and DELETE of one record in a per-server collection, with audit entries (base+1, base+2) and a change event. */
  fun coll(path: String, what: String, code: Int, perm: Long, keys: String, base: Int, map: (Guild) -> MutableMap<String, Rec>, changed: (Guild, Rec, String) -> Unit) {
    // Expressions: those who may create them may also edit and delete their own.
    fun Call.item(g: Guild) = (map(g)[p("id")] ?: unknown(what, code)).also { if (needG(g, uid) and perm != perm && it.obj("user")?.s("id") != uid) denied() }
    r.on("PATCH $path/:id") { val g = gm(perm, if (perm == P.MANAGE_EXPR) P.CREATE_EXPR else -1L); val x = item(g); o.s("name")?.let { checkLen("name", it, 2, 100) }; audit(g, uid, base + 1, x.id, x.patch(o, keys.split(' ')), reason); changed(g, x, "UPDATE"); x.json() }
    r.on("DELETE $path/:id") { val g = gm(perm, if (perm == P.MANAGE_EXPR) P.CREATE_EXPR else -1L); val x = item(g); map(g).remove(x.id); audit(g, uid, base + 2, x.id, reason = reason); changed(g, x, "DELETE"); null }
  }

  // guilds
  r.on("GET /users/@me/guilds") {
    // Unlike the real service, which pages this list with before, after and limit and adds
    // approximate_member_count only when with_counts is true, this stub ignores paging and always
    // returns every joined server with its member count.
    guilds.values.filter { uid in it.members }.map { g ->
      obj("id" to g.id, "name" to g.name, "icon" to g["icon"], "banner" to g["banner"], "owner" to (g.ownerId == uid),
        "permissions" to base(g, uid).toString(), "features" to g.f["features"], "approximate_member_count" to g.members.size)
    }
  }
  r.on("POST /guilds") {
    val name = o.s("name")?.trim(); checkLen("name", name, 2, 100)
    // Only name and icon are read from the body. The roles, channels and other fields that the
    // real create call accepts are ignored, so every new server gets exactly the two categories
    // and two channels made below.
    val g = newGuild(uid, name!!, o["icon"])
    val textCat = newChannel(g.id, 4, "Text Channels", null, 0)
    val general = newChannel(g.id, 0, "general", textCat.id, 0)
    val voiceCat = newChannel(g.id, 4, "Voice Channels", null, 1)
    newChannel(g.id, 2, "General", voiceCat.id, 0)
    g["system_channel_id"] = general.id
    toUsers(listOf(uid), "GUILD_CREATE") { guildJson(g, it) }
    guildJson(g, uid)
  }
  r.on("GET /guilds/:g") { val g = gm(); guildJson(g, uid, false) }
  r.on("PATCH /guilds/:g") {
    val g = gm(P.MANAGE_GUILD)
    o.s("name")?.let { checkLen("name", it.trim(), 2, 100) }
    ks("system_channel_id rules_channel_id public_updates_channel_id safety_alerts_channel_id afk_channel_id").forEach { k ->
      o.s(k)?.let { if (chans[it]?.guildId != g.id) bad(k, "Unknown channel", "CHANNEL_INVALID") }
    }
    val b = LinkedHashMap(o)
    for ((k, prefix) in listOf("icon" to "icons", "banner" to "banners", "splash" to "splashes", "discovery_splash" to "discovery-splashes"))
      if (k in b) b[k] = image("$prefix/${g.id}", b[k]).js()
    val changes = g.patch(JsonObject(b), GUILD_KEYS + ks("tag badge badge_color_primary badge_color_secondary")).toMutableList()
    o.s("owner_id")?.takeIf { it != g.ownerId }?.let { to ->
      if (uid != g.ownerId) denied()
      if (to !in g.members) bad("owner_id", "Unknown member")
      if (me.totp != null && tickets.remove("pincode:${g.id}")?.takeIf { it.second > now() }?.first?.equals(o.s("code")) != true) checkMfa(me, o.s("code"))
      changes += obj("key" to "owner_id", "old_value" to g.ownerId, "new_value" to to)
      g["owner_id"] = to
    }
    audit(g, uid, 1, g.id, changes, reason)
    toGuild(g, "GUILD_UPDATE") { guildJson(g, null, false) }
    guildJson(g, uid, false)
  }
  // the server's public profile: visibility 2 shows it to joined members only
  val profileKeys = ks("description visibility tag badge badge_color_primary badge_color_secondary")
  fun Call.profile(g: Guild) = obj("id" to g.id, "name" to g.name, "icon" to g["icon"], "visibility" to (g.int("visibility") ?: 1)) +
    JsonObject(g.f.filterKeys { it in profileKeys && it != "visibility" })
  r.on("GET /guilds/:g/profile") { val g = g(); if (g.int("visibility") == 2 && uid !in g.members) noAccess(); profile(g) }
  r.on("PATCH /guilds/:g/profile") {
    val g = gm(P.MANAGE_GUILD)
    if ("visibility" in o && o.i("visibility") !in listOf(1, 2)) bad("visibility", "Must be 1 or 2")
    audit(g, uid, 1, g.id, g.patch(o, profileKeys), reason); profile(g)
  }
  // the ownership transfer code (there is no mail service: the code stays in the server's tickets)
  r.on("PUT /guilds/:g/pincode") {
    val g = g()
    if (g.ownerId != uid) denied()
    if (me.email == null) bad("email", "Your account has no email to send the code to.")
    tickets["pincode:${g.id}"] = randomCode(6) to now() + 600_000; null
  }
  r.on("POST /guilds/:g/delete") {
    val g = g()
    if (g.ownerId != uid) denied()
    if (me.totp != null) checkMfa(me, o.s("code"))
    deleteGuild(g); null
  }
  r.on("DELETE /users/@me/guilds/:g") {
    val g = g()
    if (uid !in g.members) unknown("Guild", 10004)
    if (g.ownerId == uid) fail(400, 50055, "The server owner can't leave; transfer ownership first.")
    removeMember(g, uid); null
  }
  r.on("PATCH /users/@me/guilds/:g/settings") {
    val gid = p("g")
    if (gid != "@me" && uid !in guild(gid).members) noAccess()
    val cur = me.guildSettings[gid] ?: defaultGuildSettings(gid)
    val keys = ks("muted mute_config message_notifications suppress_everyone suppress_roles mobile_push hide_muted_channels flags notify_highlights mute_scheduled_events")
    var next = cur + JsonObject(o.filterKeys { it in keys })
    o.o("channel_overrides")?.let { co ->
      val map = LinkedHashMap(cur.a("channel_overrides").objs().associateBy { it.s("channel_id")!! })
      co.forEach { (cid, v) -> map[cid] = (map[cid] ?: obj("channel_id" to cid, "muted" to false, "message_notifications" to 3, "mute_config" to null, "collapsed" to false, "flags" to 0)) + v.orEmptyObj() }
      next = next + obj("channel_overrides" to map.values.toList())
    }
    next = next + obj("version" to (cur.i("version") ?: 0) + 1)
    me.guildSettings[gid] = next
    toUsers(listOf(uid), "USER_GUILD_SETTINGS_UPDATE") { next }
    next
  }
  r.on("POST /guilds/:g/mfa") {
    val g = g()
    if (g.ownerId != uid) denied()
    if (me.totp == null) fail(403, 60003, "Two factor is required for this operation")
    val mt = req.headers.firstOrNull { it.first.endsWith("-MFA-Authorization", true) }?.let { mfaTokens[it.second] }?.takeIf { it.first == uid && it.second > now() }
    if (mt == null) {
      val ticket = randomToken()
      tickets[ticket] = uid to now() + 300_000
      fail(401, 60003, "Two factor is required for this operation", obj("mfa" to obj("ticket" to ticket, "methods" to listOf(obj("type" to "totp"), obj("type" to "backup")))))
    }
    val level = o.i("level") ?: 0
    audit(g, uid, 1, g.id, listOf(obj("key" to "mfa_level", "old_value" to g.int("mfa_level"), "new_value" to level)), reason)
    g["mfa_level"] = level
    toGuild(g, "GUILD_UPDATE") { guildJson(g, null, false) }
    obj("level" to level)
  }
  r.on("GET /guilds/:g/audit-logs") {
    val g = gm(P.AUDIT)
    val before = q("before")?.toLongOrNull() ?: Long.MAX_VALUE
    val list = g.audit.asReversed().filter { e -> (q("user_id") == null || e.s("user_id") == q("user_id")) &&
      (q("action_type") == null || e.s("action_type") == q("action_type")) && e.s("id")!!.toLong() < before }.take(qi("limit", 50, 100))
    val ids = list.flatMap { listOfNotNull(it.s("user_id"), it.s("target_id")) }.distinct().filter { it in users }
    obj("audit_log_entries" to list, "users" to ids.map { pub(it) }, "webhooks" to webhooks.values.filter { it["guild_id"] == g.id }.map { webhookJson(it) },
      "threads" to NONE, "integrations" to NONE, "guild_scheduled_events" to NONE, "auto_moderation_rules" to g.rules.values.map { it.json() })
  }
  r.on("GET /guilds/:g/application-command-index") {
    val cmds = commands.filter { it.guildId == gm().id }
    obj("applications" to cmds.map { it.bot }.distinct().map { obj("id" to it.id, "name" to it["username"], "icon" to null) }, "application_commands" to cmds.map { it.cmd })
  }
  // Unlike the real service, which hands an interaction to the application and leaves the reply to
  // it, this stub answers at once. It posts a type 20 message from the command's bot user, with
  // content taken from the command's answer function applied to the leaf option values, and
  // returns nothing.
  r.on("POST /interactions") {
    val d = o.o("data") ?: req("data")
    val c = commands.firstOrNull { it.cmd.s("id") == d.s("id") && it.bot.id == o.s("application_id") } ?: unknown("Application", 10002)
    val ch = chan(o.s("channel_id") ?: req("channel_id"))
    if (ch.guildId != c.guildId) unknown("Application", 10002)
    need(ch, uid, P.VIEW)
    fun leaves(a: JsonArray?): List<JsonObject> = a.objs().flatMap { if (it.a("options") != null) leaves(it.a("options")) else listOf(it) }
    val opts = leaves(d.a("options")).associate { it.s("name").orEmpty() to it.s("value").orEmpty() }
    addMessage(ch, Msg(Ids.next(), ch.id, c.bot.id).apply {
      this["type"] = 20; this["content"] = c.answer(opts); this["application_id"] = c.bot.id
      this["interaction"] = obj("id" to Ids.next(), "type" to 2, "name" to d.s("name"), "user" to pub(me))
    })
    null
  }

  // roles
  r.on("GET /guilds/:g/roles") { gm().roles.values.sortedBy { it.pos }.map { it.json() } }
  r.on("GET /guilds/:g/roles/member-counts") { val g = gm(); g.roles.keys.filter { it != g.id }.associateWith { rid -> g.members.values.count { rid in it.roles } } }
  r.on("POST /guilds/:g/roles") {
    val g = gm(P.MANAGE_ROLES)
    val perms = o.s("permissions")?.toLongOrNull() ?: 0L
    if (perms and base(g, uid).inv() != 0L) denied()
    if (g.roles.size >= 250) fail(400, 30005, "Maximum number of server roles reached (250)")
    g.roles.values.filter { it.id != g.id }.forEach { it["position"] = it.pos + 1 }
    val role = newRole(g, Ids.next(), o.s("name")?.takeIf { it.isNotBlank() } ?: "new role", perms, 1)
    val b = LinkedHashMap(o - "permissions"); if ("icon" in b) b["icon"] = image("role-icons/${role.id}", b["icon"]).js()
    role.patch(JsonObject(b), ROLE_KEYS - "permissions")
    syncColors(role, o)
    audit(g, uid, 30, role.id, reason = reason)
    toGuild(g, "GUILD_ROLE_CREATE") { obj("guild_id" to g.id, "role" to role.json()) }
    role.json()
  }
  r.on("PATCH /guilds/:g/roles") {
    val g = gm(P.MANAGE_ROLES)
    val changed = (json as? JsonArray).objs().mapNotNull { e ->
      val role = g.roles[e.s("id")]?.takeIf { it.id != g.id } ?: return@mapNotNull null
      if (!canEditRole(g, uid, role)) denied()
      e.i("position")?.let { role["position"] = it.coerceAtLeast(1) }; role
    }
    changed.forEach { role -> toGuild(g, "GUILD_ROLE_UPDATE") { obj("guild_id" to g.id, "role" to role.json()) } }
    g.roles.values.sortedBy { it.pos }.map { it.json() }
  }
  r.on("PATCH /guilds/:g/roles/:r") {
    val g = gm(P.MANAGE_ROLES)
    val role = g.roles[p("r")] ?: unknown("Role", 10011)
    if (role.id != g.id && !canEditRole(g, uid, role)) denied()
    o.s("permissions")?.toLongOrNull()?.let { if (it and base(g, uid).inv() and role.perms.inv() != 0L) denied() }
    val b = LinkedHashMap(o); if ("icon" in b) b["icon"] = image("role-icons/${role.id}", b["icon"]).js()
    val changes = role.patch(JsonObject(b), if (role.id == g.id) listOf("permissions") else ROLE_KEYS)
    syncColors(role, o)
    audit(g, uid, 31, role.id, changes, reason)
    toGuild(g, "GUILD_ROLE_UPDATE") { obj("guild_id" to g.id, "role" to role.json()) }
    role.json()
  }
  r.on("DELETE /guilds/:g/roles/:r") {
    val g = gm(P.MANAGE_ROLES)
    val role = g.roles[p("r")]?.takeIf { it.id != g.id } ?: unknown("Role", 10011)
    if (!canEditRole(g, uid, role)) denied()
    g.roles.remove(role.id)
    g.members.values.filter { it.roles.remove(role.id) }.forEach { memberUpdate(g, it) }
    chans.values.filter { it.guildId == g.id }.forEach { it.ows.remove(role.id) }
    audit(g, uid, 32, role.id, listOf(obj("key" to "name", "old_value" to role["name"])), reason)
    toGuild(g, "GUILD_ROLE_DELETE") { obj("guild_id" to g.id, "role_id" to role.id) }
    null
  }

  // members and bans
  r.on("GET /guilds/:g/members") {
    val g = gm(); val after = q("after")?.toLongOrNull() ?: 0L
    g.members.values.filter { it.id.toLong() > after }.sortedBy { it.id.toLong() }.take(qi("limit", 1, 1000).coerceAtLeast(1)).map { memberJson(g, it) }
  }
  r.on("GET /guilds/:g/members/search") {
    val g = gm(); val qs = q("query")?.lowercase().orEmpty()
    g.members.values.filter { m -> listOfNotNull(users[m.id]?.username, users[m.id]?.get("global_name"), m["nick"]).any { it.lowercase().startsWith(qs) } }
      .take(qi("limit", 1, 1000).coerceAtLeast(1)).map { memberJson(g, it) }
  }
  r.on("GET /guilds/:g/members/:u") { val g = gm(); memberJson(g, member(g, userParam("u"))) }
  r.on("PATCH /guilds/:g/members/:u") { editMember(this, g(), userParam("u")) }
  r.on("PATCH /guilds/:g/profile/@me") { editMember(this, g(), uid) }
  r.on("PUT|DELETE /guilds/:g/members/:u/roles/:r") {
    val g = gm(P.MANAGE_ROLES)
    val m = member(g, p("u"))
    val role = g.roles[p("r")]?.takeIf { it.id != g.id } ?: unknown("Role", 10011)
    if (!canEditRole(g, uid, role)) denied()
    val add = req.method == "PUT"
    if (if (add) m.roles.add(role.id) else m.roles.remove(role.id)) {
      audit(g, uid, 25, m.id, listOf(obj("key" to if (add) "\$add" else "\$remove", "new_value" to listOf(obj("id" to role.id, "name" to role["name"])))), reason)
      memberUpdate(g, m)
    }
    null
  }
  r.on("DELETE /guilds/:g/members/:u") {
    val g = gm(P.KICK)
    val t = p("u"); member(g, t)
    if (!canManage(g, uid, t)) denied()
    removeMember(g, t)
    audit(g, uid, 20, t, reason = reason); null
  }
  r.on("GET /guilds/:g/bans") { val g = gm(P.BAN); g.bans.map { (u, why) -> obj("user" to pub(u), "reason" to why) } }
  r.on("PUT /guilds/:g/bans/:u") {
    val g = gm(P.BAN)
    val t = user(p("u")).id
    if (t == uid || (t in g.members && !canManage(g, uid, t))) denied()
    g.bans[t] = reason
    if (t in g.members) removeMember(g, t)
    val since = now() - 1000L * (o.i("delete_message_seconds") ?: 0).coerceIn(0, 604800)
    chans.values.filter { it.guildId == g.id }.forEach { c -> c.msgs.values.filter { it.aid == t && it.time >= since }.toList().forEach { deleteMessage(c, it) } }
    toGuild(g, "GUILD_BAN_ADD") { obj("guild_id" to g.id, "user" to pub(t)) }
    audit(g, uid, 22, t, reason = reason); null
  }
  r.on("DELETE /guilds/:g/bans/:u") {
    val g = gm(P.BAN)
    if (p("u") !in g.bans) unknown("Ban", 10026)
    g.bans.remove(p("u"))
    toGuild(g, "GUILD_BAN_REMOVE") { obj("guild_id" to g.id, "user" to pub(p("u"))) }
    audit(g, uid, 23, p("u"), reason = reason); null
  }

  // invites
  r.on("GET /guilds/:g/invites") { val g = gm(P.MANAGE_GUILD); invites.values.filter { it["guild_id"] == g.id }.map { inviteJson(it) } }
  // discovery: the servers whose features include DISCOVERABLE, by name and category
  fun Call.discoverable() = guilds.values.filter { g -> "DISCOVERABLE" in g.features && g.name.contains(q("query").orEmpty(), true) &&
    q("category_id").let { it == null || g.int("primary_category_id")?.toString() == it } }.map { guildJson(it, null, false) }.let { obj("guilds" to it, "total" to it.size) }
  r.on("GET /discoverable-guilds") { discoverable() }
  r.on("GET /discoverable-guilds/search") { discoverable() }
  r.on("PUT /guilds/:g/members/@me") { val g = g(); if ("DISCOVERABLE" !in g.features) unknown("Guild", 10004); join(g, uid); memberJson(g, member(g, uid)) }
  r.on("GET /invites/:code", auth = false) { inviteJson(liveInvite(p("code")), q("with_counts") != "false") }
  r.on("POST /invites/:code") {
    val inv = liveInvite(p("code"))
    val g = inv["guild_id"]?.let { guilds[it] }
    val c = chan(inv["channel_id"]!!)
    val fresh = if (g != null) join(g, uid) else if (uid in c.recips) false else {
      if (c.recips.size >= 10) fail(400, 30023, "Maximum number of group DM recipients reached (10)")
      c.recips += uid
      toUsers(c.recips - uid, "CHANNEL_RECIPIENT_ADD") { obj("channel_id" to c.id, "user" to pub(uid)) }
      toUsers(listOf(uid), "CHANNEL_CREATE") { chanJson(c, it) }
      true
    }
    if (fresh) {
      inv["uses"] = (inv.int("uses") ?: 0) + 1
      if ((inv.int("max_uses") ?: 0) in 1..(inv.int("uses") ?: 0)) invites.remove(inv.id)
    }
    inviteJson(inv) + obj("guild_id" to g?.id, "new_member" to fresh)
  }
  r.on("DELETE /invites/:code") {
    val inv = invites[p("code")] ?: unknown("Invite", 10006)
    val c = chan(inv["channel_id"]!!)
    if (inv["inviter_id"] != uid) guildOf(c)?.let { need(c, uid, P.MANAGE_CHANNELS) } ?: noAccess()
    invites.remove(inv.id)
    guildOf(c)?.let { audit(it, uid, 42, inv.id, reason = reason) }
    inviteJson(inv, false)
  }

  // emoji and stickers
  fun emojisChanged(g: Guild) = toGuild(g, "GUILD_EMOJIS_UPDATE") { obj("guild_id" to g.id, "emojis" to g.emojis.values.map { it.json() }) }
  fun stickersChanged(g: Guild) = toGuild(g, "GUILD_STICKERS_UPDATE") { obj("guild_id" to g.id, "stickers" to g.stickers.values.map { it.json() }) }
  r.on("GET /guilds/:g/emojis") { gm().emojis.values.map { it.json() } }
  r.on("POST /guilds/:g/emojis") {
    val g = gm(P.CREATE_EXPR, P.MANAGE_EXPR)
    val name = o.s("name"); if (name == null || !EMOJI_NAME.matches(name)) bad("name", "Must be 2-32 letters, digits or underscores.")
    val img = dataUri(o.s("image")) ?: bad("image", "Invalid image data")
    if (!img.type.startsWith("image/")) bad("image", "Invalid image data")
    // One flat cap of 100 covers static and animated emoji together at any premium tier. In the
    // real service the limit counts static and animated emoji separately and rises with the
    // server's boost tier.
    if (g.emojis.size >= 100) fail(400, 30008, "Maximum number of emojis reached (100)")
    val e = Rec(Ids.next())
    e["name"] = name; e["roles"] = o.a("roles").strs(); e["require_colons"] = true; e["managed"] = false
    e["animated"] = img.type == "image/gif"; e["available"] = true; e["user"] = pub(uid)
    blobs["emojis/${e.id}"] = img
    g.emojis[e.id] = e
    audit(g, uid, 60, e.id, reason = reason)
    emojisChanged(g); e.json()
  }
  coll("/guilds/:g/emojis", "Emoji", 10014, P.MANAGE_EXPR, "name roles", 60, { it.emojis }) { g, _, _ -> emojisChanged(g) }
  r.on("GET /guilds/:g/stickers") { gm().stickers.values.map { it.json() } }
  r.on("POST /guilds/:g/stickers") {
    val g = gm(P.CREATE_EXPR, P.MANAGE_EXPR)
    val parts = parts().associateBy { it.name }
    val name = parts["name"]?.bytes?.let { String(it) }; checkLen("name", name, 2, 30)
    val file = parts["file"] ?: req("file")
    val type = file.type ?: mimeOf(file.filename.orEmpty())
    val format = when { type == "application/json" || file.filename?.endsWith(".json") == true -> 3; type == "image/gif" -> 4; type == "image/apng" -> 2; type.startsWith("image/") -> 1
      else -> bad("file", "Stickers must be PNG, APNG, GIF or Lottie JSON.") }
    // The sticker cap is a flat 60 whatever the premium tier. In the real service a server's
    // sticker limit rises with its boost tier.
    if (g.stickers.size >= 60) fail(400, 30039, "Maximum number of stickers reached (60)")
    val s = Rec(Ids.next())
    s["name"] = name; s["tags"] = parts["tags"]?.bytes?.let { String(it) }.orEmpty(); s["description"] = parts["description"]?.bytes?.let { String(it) }
    s["type"] = 2; s["format_type"] = format; s["available"] = true; s["guild_id"] = g.id; s["user"] = pub(uid)
    blobs["stickers/${s.id}"] = Blob(file.bytes, type)
    g.stickers[s.id] = s
    audit(g, uid, 90, s.id, reason = reason)
    stickersChanged(g); s.json()
  }
  coll("/guilds/:g/stickers", "Sticker", 10060, P.MANAGE_EXPR, "name tags description", 90, { it.stickers }) { g, _, _ -> stickersChanged(g) }

  // webhooks
  r.on("GET /guilds/:g/webhooks") { val g = gm(P.WEBHOOKS); webhooks.values.filter { it["guild_id"] == g.id }.map { webhookJson(it) } }
  r.on("GET /channels/:c/webhooks") { val c = chan(p("c")); need(c, uid, P.WEBHOOKS); webhooks.values.filter { it["channel_id"] == c.id }.map { webhookJson(it) } }
  r.on("POST /channels/:c/webhooks") {
    val c = chan(p("c")); need(c, uid, P.WEBHOOKS)
    val g = guildOf(c) ?: fail(400, 50035, "Webhooks need a server channel")
    val name = o.s("name"); checkLen("name", name, 1, 80)
    val w = Rec(Ids.next())
    w["type"] = 1; w["guild_id"] = g.id; w["channel_id"] = c.id; w["name"] = name; w["application_id"] = null; w["token"] = randomToken(32); w["creator_id"] = uid
    w["avatar"] = image("avatars/${w.id}", o["avatar"])
    webhooks[w.id] = w
    audit(g, uid, 50, w.id, reason = reason)
    toGuild(g, "WEBHOOKS_UPDATE") { obj("guild_id" to g.id, "channel_id" to c.id) }
    webhookJson(w)
  }
  fun Call.hook(manage: Boolean): Rec {
    val w = webhooks[p("w")] ?: unknown("Webhook", 10015)
    if (manage) need(chan(w["channel_id"]!!), uid, P.WEBHOOKS) else if (w["token"] != p("t")) fail(401, 50027, "Invalid Webhook Token")
    return w
  }
  r.on("PATCH /webhooks/:w") {
    val w = hook(true)
    o.s("channel_id")?.let { val c = chan(it); if (c.guildId != w["guild_id"]) bad("channel_id", "Unknown channel"); need(c, uid, P.WEBHOOKS) }
    val b = LinkedHashMap(o); if ("avatar" in b) b["avatar"] = image("avatars/${w.id}", b["avatar"]).js()
    audit(guild(w["guild_id"]!!), uid, 51, w.id, w.patch(JsonObject(b), ks("name avatar channel_id")), reason)
    webhookJson(w)
  }
  r.on("DELETE /webhooks/:w") { val w = hook(true); webhooks.remove(w.id); audit(guild(w["guild_id"]!!), uid, 52, w.id, reason = reason); null }
  r.on("POST /webhooks/:w/:t", auth = false) {
    val w = hook(false)
    val c = q("thread_id")?.let { chan(it).takeIf { t -> t.parentId == w["channel_id"] } } ?: chan(w["channel_id"]!!)
    val content = o.s("content").orEmpty()
    if (content.length > 2000) bad("content", "Must be 2000 or fewer in length.")
    if (content.isBlank() && o.a("embeds").isNullOrEmpty()) fail(400, 50006, "Cannot send an empty message")
    val m = Msg(Ids.next(), c.id, w.id)
    // The request's avatar_url is never read, so the author always shows the webhook's stored
    // avatar. The real service lets each execution override it, just as username is overridden
    // here. Only content, embeds, username and tts are taken from the body; files, components and
    // other fields the real call accepts are dropped.
    m.webhookAuthor = obj("id" to w.id, "username" to (o.s("username") ?: w["name"]), "avatar" to w["avatar"], "discriminator" to "0000", "bot" to true)
    m["content"] = content; m["embeds"] = o["embeds"] ?: NONE; m["webhook_id"] = w.id; m["tts"] = o.b("tts") ?: false
    addMessage(c, m)
    if (q("wait") == "true") msgJson(m, null) else null
  }

  // templates
  r.on("GET /guilds/:g/templates") { val g = gm(P.MANAGE_GUILD); templates.values.filter { it["source_guild_id"] == g.id }.map { templateJson(it) } }
  r.on("POST /guilds/:g/templates") {
    val g = gm(P.MANAGE_GUILD)
    val name = o.s("name"); checkLen("name", name, 1, 100)
    if (templates.values.any { it["source_guild_id"] == g.id }) fail(400, 30031, "A server can only have one template.")
    val t = Rec(randomCode(12))
    t["name"] = name; t["description"] = o.s("description"); t["usage_count"] = 0; t["creator_id"] = uid; t["created_at"] = iso(); t["updated_at"] = iso()
    t["source_guild_id"] = g.id; t["serialized_source_guild"] = snapshot(g); t["is_dirty"] = false
    templates[t.id] = t
    templateJson(t)
  }
  fun Call.template(): Rec = gm(P.MANAGE_GUILD).let { g -> templates[p("code")]?.takeIf { it["source_guild_id"] == g.id } ?: unknown("Guild Template", 10057) }
  r.on("PUT /guilds/:g/templates/:code") { val t = template(); t["serialized_source_guild"] = snapshot(g()); t["updated_at"] = iso(); templateJson(t) }
  r.on("PATCH /guilds/:g/templates/:code") { val t = template(); o.s("name")?.let { checkLen("name", it, 1, 100) }; t.patch(o, listOf("name", "description")); templateJson(t) }
  r.on("DELETE /guilds/:g/templates/:code") { val t = template(); templates.remove(t.id); templateJson(t) }

  // scheduled events
  val eventKeys = "name description channel_id scheduled_start_time scheduled_end_time entity_type entity_metadata privacy_level recurrence_rule".split(' ')
  fun eventChanged(g: Guild, e: Rec, kind: String) = toGuild(g, "GUILD_SCHEDULED_EVENT_$kind") { eventJson(g, e, it) }
  fun Call.event(g: Guild) = g.events[p("e")] ?: unknown("Guild Scheduled Event", 10070)
  fun Call.checkEvent(g: Guild, b: JsonObject) {
    if ((b.i("entity_type") ?: 3) < 3) chans[b.s("channel_id")].let { if (it?.guildId != g.id || !it.isVoice) bad("channel_id", "Must be a voice or stage channel") }
    else if (b.o("entity_metadata")?.s("location").isNullOrBlank() || parseIso(b.s("scheduled_end_time")) == null) bad("entity_metadata.location", "Places need a location and an end time")
    if (parseIso(b.s("scheduled_start_time")) == null) bad("scheduled_start_time", "Not a valid time")
  }
  r.on("GET /guilds/:g/scheduled-events") { val g = gm(); g.events.values.map { eventJson(g, it, uid) } }
  r.on("GET /guilds/:g/scheduled-events/:e") { val g = gm(); eventJson(g, event(g), uid) }
  r.on("POST /guilds/:g/scheduled-events") {
    val g = gm(P.CREATE_EVENTS, P.MANAGE_EVENTS)
    val name = o.s("name"); checkLen("name", name, 1, 100)
    checkEvent(g, o)
    val e = Rec(Ids.next())
    e["creator_id"] = uid; e["status"] = 1; e["entity_type"] = 3; e["privacy_level"] = 2
    e.patch(o, eventKeys)
    if ("image" in o) e["image"] = image("guild-events/${e.id}", o["image"])
    g.events[e.id] = e
    audit(g, uid, 100, e.id, reason = reason)
    eventChanged(g, e, "CREATE"); eventJson(g, e, uid)
  }
  r.on("PATCH /guilds/:g/scheduled-events/:e") {
    val g = g(); val e = event(g)
    needG(g, uid, if (e["creator_id"] == uid) P.CREATE_EVENTS else P.MANAGE_EVENTS, P.MANAGE_EVENTS)
    checkEvent(g, JsonObject(e.f) + o)
    o.i("status")?.let { to -> val from = e.int("status") ?: 1
      if (!(from == to || (from == 1 && to in listOf(2, 4)) || (from == 2 && to == 3))) bad("status", "That status change isn't allowed.") }
    val b = LinkedHashMap(o); if ("image" in b) b["image"] = image("guild-events/${e.id}", b["image"]).js()
    audit(g, uid, 101, e.id, e.patch(JsonObject(b), eventKeys + "status" + "image"), reason)
    eventChanged(g, e, "UPDATE"); eventJson(g, e, uid)
  }
  r.on("DELETE /guilds/:g/scheduled-events/:e") {
    val g = g(); val e = event(g)
    needG(g, uid, if (e["creator_id"] == uid) P.CREATE_EVENTS else P.MANAGE_EVENTS, P.MANAGE_EVENTS)
    g.events.remove(e.id); g.rsvps.remove(e.id)
    audit(g, uid, 102, e.id, reason = reason); eventChanged(g, e, "DELETE"); null
  }
  r.on("GET /guilds/:g/scheduled-events/:e/users") { val g = gm(); g.rsvps[event(g).id].orEmpty().map { obj("guild_scheduled_event_id" to p("e"), "user" to pub(it)) } }
  r.on("PUT|DELETE /guilds/:g/scheduled-events/:e/users/@me") {
    val g = gm(); val e = event(g)
    val set = g.rsvps.getOrPut(e.id) { LinkedHashSet() }
    val add = req.method == "PUT"
    if (if (add) set.add(uid) else set.remove(uid))
      toGuild(g, "GUILD_SCHEDULED_EVENT_USER_" + if (add) "ADD" else "REMOVE") { obj("guild_scheduled_event_id" to e.id, "user_id" to uid, "guild_id" to g.id) }
    if (add) obj("guild_scheduled_event_id" to e.id, "user_id" to uid, "response" to 1) else null
  }

  // AutoMod
  val ruleKeys = "trigger_type name event_type trigger_metadata actions enabled exempt_roles exempt_channels"
  r.on("GET /guilds/:g/auto-moderation/rules") { gm(P.MANAGE_GUILD).rules.values.map { it.json() } }
  r.on("POST /guilds/:g/auto-moderation/rules") {
    val g = gm(P.MANAGE_GUILD)
    checkLen("name", o.s("name"), 1, 100)
    if (o.i("trigger_type") !in listOf(1, 3, 4, 5, 6)) bad("trigger_type", "Unknown trigger type")
    if (o.a("actions").isNullOrEmpty()) req("actions")
    val rule = Rec(Ids.next())
    rule["guild_id"] = g.id; rule["creator_id"] = uid; rule["event_type"] = 1; rule["trigger_metadata"] = EMPTY; rule["enabled"] = false
    rule["exempt_roles"] = NONE; rule["exempt_channels"] = NONE
    rule.patch(o, ruleKeys.split(' '))
    g.rules[rule.id] = rule
    audit(g, uid, 140, rule.id, reason = reason)
    rule.json()
  }
  coll("/guilds/:g/auto-moderation/rules", "Auto Moderation Rule", 10066, P.MANAGE_GUILD, ruleKeys.substringAfter(' '), 140, { it.rules }) { _, _, _ -> }
}

private fun State.syncColors(role: Role, o: JsonObject) {
  o.o("colors")?.s("primary_color")?.toIntOrNull()?.let { role["color"] = it }
  if ("color" in o && "colors" !in o) role["colors"] = (role.obj("colors") ?: EMPTY) + obj("primary_color" to o.i("color"))
}

fun State.liveInvite(code: String): Rec {
  val inv = invites[code] ?: unknown("Invite", 10006)
  val age = inv.int("max_age") ?: 0
  if (age > 0 && parseIso(inv["created_at"])!! + age * 1000L < now()) { invites.remove(code); unknown("Invite", 10006) }
  return inv
}

/** PATCH of a member (moderation by others, or own nick/avatar/profile). */
fun State.editMember(c: Call, g: Guild, target: String): JsonObject {
  val uid = c.uid; val o = c.o
  val m = member(g, target)
  val self = target == uid
  val p = needG(g, uid)
  val changes = ArrayList<JsonObject>()
  fun needP(bits: Long) { if (p and bits != bits) denied() }
  fun higher() { if (!self && !canManage(g, uid, target)) denied() }
  if ("nick" in o) {
    if (self) needP(P.CHANGE_NICK) else { needP(P.MANAGE_NICKS); higher() }
    o.s("nick")?.let { checkLen("nick", it, 1, 32) }
    changes += m.patch(JsonObject(mapOf("nick" to (o.s("nick")?.ifEmpty { null }).js())), listOf("nick"))
  }
  if ("roles" in o) {
    needP(P.MANAGE_ROLES)
    val want = o.a("roles").strs().filter { it != g.id }.toSet()
    (want - m.roles).plus(m.roles - want).forEach { rid -> val role = g.roles[rid] ?: unknown("Role", 10011); if (!canEditRole(g, uid, role)) denied() }
    m.roles.clear(); m.roles += want
  }
  if ("communication_disabled_until" in o) {
    needP(P.MODERATE); higher()
    if (!self && base(g, target) == P.ALL) denied()
    changes += m.patch(o, listOf("communication_disabled_until"))
  }
  if ("mute" in o) { needP(P.MUTE); changes += m.patch(o, listOf("mute")) }
  if ("deaf" in o) { needP(P.DEAFEN); changes += m.patch(o, listOf("deaf")) }
  if (self) {
    for ((k, prefix) in listOf("avatar" to "avatars", "banner" to "banners")) if (k in o) m[k] = image("guilds/${g.id}/users/$uid/$prefix", o[k])
    changes += m.patch(o, ks("bio pronouns theme_colors display_name_styles"))
  }
  if ("channel_id" in o) {
    needP(P.MOVE)
    val vs = voice[target] ?: fail(400, 40032, "Target user is not connected to voice.")
    val to = o.s("channel_id")
    if (to == null) leaveVoice(target) else {
      val ch = chan(to)
      if (ch.guildId != g.id || !ch.isVoice || perms(ch, target) and P.CONNECT == 0L) denied()
      gw.setVoice(target, g.id, ch.id, EMPTY)
    }
    changes += obj("key" to "channel_id", "old_value" to vs.s("channel_id"), "new_value" to to)
  }
  if (("mute" in o || "deaf" in o) && voice[target] != null) voice[target]!!.let { gw.setVoice(target, it.s("guild_id"), it.s("channel_id"), EMPTY) }
  if (changes.isNotEmpty() && !self) audit(g, uid, 24, target, changes, c.reason)
  memberUpdate(g, m)
  return memberJson(g, m)
}
