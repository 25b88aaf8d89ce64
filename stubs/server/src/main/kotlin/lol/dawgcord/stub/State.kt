// Part of the stand-in chat server for local runs and tests (not the real service).
// All server state, permission maths (same rules as the client's Perm/Hierarchy), JSON views and fan-out.
package lol.dawgcord.stub

import kotlinx.serialization.json.*

object P {
  private fun bits(vararg b: Int) = b.fold(0L) { a, i -> a or (1L shl i) }
  const val ALL = 0x001F_FFFF_FFFF_FFFFL
  const val INVITE = 1L; const val KICK = 2L; const val BAN = 4L; const val ADMIN = 8L
  const val MANAGE_CHANNELS = 16L; const val MANAGE_GUILD = 32L; const val ADD_REACTIONS = 64L; const val AUDIT = 128L
  const val VIEW = 1L shl 10; const val SEND = 1L shl 11; const val MANAGE_MESSAGES = 1L shl 13
  const val ATTACH = 1L shl 15; const val HISTORY = 1L shl 16; const val MENTION_EVERYONE = 1L shl 17
  const val CONNECT = 1L shl 20; const val MUTE = 1L shl 22; const val DEAFEN = 1L shl 23; const val MOVE = 1L shl 24
  const val CHANGE_NICK = 1L shl 26; const val MANAGE_NICKS = 1L shl 27; const val MANAGE_ROLES = 1L shl 28
  const val WEBHOOKS = 1L shl 29; const val MANAGE_EXPR = 1L shl 30; const val MANAGE_EVENTS = 1L shl 33
  const val MANAGE_THREADS = 1L shl 34; const val PUBLIC_THREADS = 1L shl 35; const val PRIVATE_THREADS = 1L shl 36
  const val SEND_THREADS = 1L shl 38; const val MODERATE = 1L shl 40; const val CREATE_EXPR = 1L shl 43
  const val CREATE_EVENTS = 1L shl 44; const val POLLS = 1L shl 49; const val BYPASS_SLOW = 1L shl 52
  val TEXT_DEP = bits(12, 14, 15, 17, 46, 49)
  val VOICE_DEP = bits(8, 9, 21, 22, 23, 24, 25, 39, 42)
  /** The client's "member" preset; new servers give it to @everyone. */
  val MEMBER = bits(0, 6, 9, 10, 11, 14, 15, 16, 18, 20, 21, 25, 26, 31, 35, 36, 37, 38, 39, 42, 44, 45, 46, 49, 50)
  val DM = MEMBER or MENTION_EVERYONE
}

class State {
  var base = "http://127.0.0.1:0"
  val wsBase get() = "ws" + base.removePrefix("http")
  var heartbeat = 41_250L
  val users = LinkedHashMap<String, User>()
  val tokens = HashMap<String, Tok>()
  val guilds = LinkedHashMap<String, Guild>()
  val chans = LinkedHashMap<String, Chan>()
  val invites = LinkedHashMap<String, Rec>()
  val webhooks = LinkedHashMap<String, Rec>()
  val templates = LinkedHashMap<String, Rec>()
  val rels = HashMap<String, LinkedHashMap<String, Rel>>()
  val reads = HashMap<String, HashMap<String, Read>>()
  val blobs = HashMap<String, Blob>()
  val tickets = HashMap<String, Pair<String, Long>>()   // login/guild MFA tickets: ticket → (user, expiry)
  val mfaTokens = HashMap<String, Pair<String, Long>>()
  val uploads = HashMap<String, Blob?>()
  val voice = LinkedHashMap<String, JsonObject>()       // user id → voice state
  val calls = HashMap<String, CallState>()
  val commands = ArrayList<AppCmd>()
  val sounds = LinkedHashMap<String, JsonObject>()      // default soundboard sounds by id
  val products = LinkedHashMap<String, JsonObject>()    // collectibles shop catalogue by sku id
  val badges = LinkedHashMap<String, JsonObject>()      // profile badges by id (StubServer.addBadge)
  val games = ArrayList<JsonObject>()                   // game catalogue (StubServer.addGame)
  val gifs = ArrayList<JsonObject>()                    // GIF catalogue (StubServer.addGif), media on the CDN at /gifs/{id}
  val stickerPacks = LinkedHashMap<String, JsonObject>() // standard sticker packs by id (StubServer.addStickerPack)
  val discoveryCategories = ArrayList<JsonObject>()     // server discovery categories (StubServer.addDiscoveryCategory)
  val news = ArrayList<JsonObject>()                    // What's New posts, newest last (StubServer.addNews)
  val newsRead = HashSet<String>()                      // "post id:user id" for each post a user has read
  val reports = ArrayList<JsonObject>()                 // reports filed through /reporting/{type}
  val oauth = HashMap<String, Triple<String, String, String>>() // connection sign-in state → (user, service, code)
  val streams = LinkedHashMap<String, Stream>()         // stream key → live stream
  val remoteAuth = LinkedHashMap<String, Rec>()        // QR logins by fingerprint (StubServer.remoteLogin)
  val regTokens = HashSet<String>()                     // unused instance invites (registration tokens)
  val lastPresence = HashMap<String, JsonObject>()
  val gw = Gateway(this)

  // lookups
  fun user(id: String) = users[id] ?: unknown("User", 10013)
  fun guild(id: String) = guilds[id] ?: unknown("Guild", 10004)
  fun chan(id: String) = chans[id] ?: unknown("Channel", 10003)
  fun msg(c: Chan, id: String) = id.toLongOrNull()?.let { c.msgs[it] } ?: unknown("Message", 10008)
  fun member(g: Guild, uid: String) = g.members[uid] ?: unknown("Member", 10007)
  fun guildOf(c: Chan) = c.guildId?.let { guilds[it] }
  fun byName(name: String) = users.values.firstOrNull { !it.disabled && (it.username.equals(name, true) || it.email.equals(name, true)) }
  fun rel(a: String, b: String) = rels[a]?.get(b)
  fun read(u: String, c: String) = reads.getOrPut(u) { HashMap() }.getOrPut(c) { Read(null) }

  fun auth(h: String?): User? = h?.removePrefix("Bearer ")?.removePrefix("Bot ")?.trim()
    ?.let { tokens[it] }?.let { users[it.uid] }?.takeUnless { it.disabled }

  fun issueToken(u: User, os: String = "Android"): String = randomToken(30).also { tokens[it] = Tok(it, u.id, os) }

  fun revokeTokens(uid: String, keep: String? = null) {
    tokens.values.filter { it.uid == uid && it.token != keep }.forEach { tokens.remove(it.token); gw.kill(it.token) }
  }

  fun createUser(username: String, password: String, email: String? = null, globalName: String? = null): User {
    val u = User(Ids.next())
    u["username"] = username; u["global_name"] = globalName; u["avatar"] = null; u["discriminator"] = "0"
    u["public_flags"] = 0; u["bot"] = false; u["banner"] = null; u["accent_color"] = null
    u["avatar_decoration_data"] = null; u["primary_guild"] = null; u["display_name_styles"] = null; u["collectibles"] = null
    u.password = password; u.email = email
    u.settings = obj("status" to obj("status" to "online"), "appearance" to obj("theme" to "DARK", "developerMode" to false),
      "localization" to obj("locale" to "en-US"), "guildFolders" to obj("folders" to NONE, "guildPositions" to NONE))
    u.profile["bio"] = "".js(); u.profile["pronouns"] = "".js()
    users[u.id] = u
    return u
  }

  /** Saves an uploaded data URI under the CDN [prefix] and returns its hash; null clears, a plain hash is kept. */
  fun image(prefix: String, v: JsonElement?): String? {
    val s = v.str() ?: return null
    val b = dataUri(s) ?: return s
    val h = (if (b.type == "image/gif") "a_" else "") + sha256(b.bytes).take(32)
    blobs["$prefix/$h"] = b
    return h
  }

  // permissions (mirrors the client's Perm.kt)
  fun base(g: Guild, uid: String): Long {
    if (g.ownerId == uid) return P.ALL
    val m = g.members[uid] ?: return 0
    var p = g.roles[g.id]?.perms ?: 0L
    m.roles.forEach { r -> g.roles[r]?.let { p = p or it.perms } }
    return if (p and P.ADMIN != 0L) P.ALL else p
  }

  fun perms(c: Chan, uid: String): Long {
    val g = guildOf(c) ?: return if (uid in c.recips) P.DM else 0L
    val m = g.members[uid] ?: return 0
    var p = base(g, uid)
    if (p == P.ALL) return P.ALL
    val eff = if (c.isThread) chans[c.parentId] ?: c else c
    eff.ows[g.id]?.let { p = (p and it.deny.inv()) or it.allow }
    var a = 0L; var d = 0L
    eff.ows.values.forEach { if (it.type == 0 && it.id != g.id && it.id in m.roles) { a = a or it.allow; d = d or it.deny } }
    p = (p and d.inv()) or a
    eff.ows[uid]?.takeIf { it.type == 1 }?.let { p = (p and it.deny.inv()) or it.allow }
    if (m.timedOut) p = p and (P.VIEW or P.HISTORY)
    if (p and P.VIEW == 0L) return 0
    if (c.isVoice && p and P.CONNECT == 0L) p = p and P.VOICE_DEP.inv()
    if (!c.isThread && p and P.SEND == 0L) p = p and P.TEXT_DEP.inv()
    if (c.isThread) return if (p and P.SEND_THREADS != 0L) p or P.SEND else p and P.SEND.inv()
    return p
  }

  fun canSee(c: Chan, uid: String, p: Long = perms(c, uid)) =
    p and P.VIEW != 0L && (c.type != 12 || uid in c.tmembers || p and P.MANAGE_THREADS != 0L)

  fun need(c: Chan, uid: String, bits: Long = 0L): Long {
    val p = perms(c, uid)
    if (!canSee(c, uid, p)) noAccess()
    if (p and bits != bits) denied()
    return p
  }

  fun needG(g: Guild, uid: String, bits: Long = 0L, alt: Long = -1L): Long {
    if (uid !in g.members) noAccess()
    val p = base(g, uid)
    if (p and bits != bits && (alt == -1L || p and alt != alt)) denied()
    return p
  }

  fun top(g: Guild, uid: String) = g.members[uid]?.roles?.mapNotNull { g.roles[it]?.pos }?.maxOrNull() ?: 0
  fun canManage(g: Guild, actor: String, target: String) = target != g.ownerId && (actor == g.ownerId || top(g, actor) > top(g, target))
  fun canEditRole(g: Guild, actor: String, r: Role) = actor == g.ownerId || top(g, actor) > r.pos

  // JSON views
  fun pub(u: User?): JsonObject = u?.json() ?: obj("id" to "0", "username" to "Deleted User", "discriminator" to "0")
  fun pub(id: String) = users[id]?.let { pub(it) } ?: obj("id" to id, "username" to "Deleted User", "discriminator" to "0")

  /**
   * This stub reports "verified" as true and "premium_type" and "flags" as 0 for every account,
   * whatever the user's state; the real service reports the account's own email verification,
   * subscription tier and flags.
   */
  fun me(u: User) = pub(u) + obj("email" to u.email, "verified" to true, "mfa_enabled" to (u.totp != null),
    "bio" to u.profile["bio"], "pronouns" to u.profile["pronouns"], "locale" to u.settings.o("localization")?.s("locale"),
    "premium_type" to 0, "flags" to 0, "roles" to staffRoles(u))

  fun memberJson(g: Guild, m: Member, withUser: Boolean = true): JsonObject {
    val o = LinkedHashMap<String, JsonElement>()
    if (withUser) o["user"] = pub(m.id)
    o["roles"] = m.roles.toList().js()
    o.putAll(m.f)
    return JsonObject(o)
  }

  fun chanJson(c: Chan, viewer: String?): JsonObject {
    val o = LinkedHashMap(c.json())
    if (c.guildId != null && !c.isThread) o["permission_overwrites"] = c.ows.values.map { it.json() }.js()
    o["last_message_id"] = c.msgs.lastEntry()?.value?.id.js()
    c.lastPin?.let { o["last_pin_timestamp"] = it.js() }
    if (c.isDm) {
      o["recipients"] = c.recips.filter { it != viewer }.map { pub(it) }.js()
    }
    if (c.isThread) {
      o["member_count"] = c.tmembers.size.js()
      if (viewer != null && viewer in c.tmembers) o["member"] = obj("id" to c.id, "user_id" to viewer, "join_timestamp" to iso(c.tmembers[viewer]!!), "flags" to 0)
    }
    return JsonObject(o)
  }

  fun guildJson(g: Guild, viewer: String?, full: Boolean = true): JsonObject {
    val o = LinkedHashMap(g.json())
    o["roles"] = g.roles.values.sortedBy { it.pos }.map { it.json() }.js()
    o["emojis"] = g.emojis.values.map { it.json() }.js()
    o["stickers"] = g.stickers.values.map { it.json() }.js()
    o["member_count"] = g.members.size.js()
    o["approximate_member_count"] = g.members.size.js()
    o["approximate_presence_count"] = g.members.keys.count { status(it) != "offline" }.js()
    if (viewer != null && viewer in g.members) {
      val vis = chans.values.filter { it.guildId == g.id && canSee(it, viewer) }
      o["channels"] = vis.filter { !it.isThread }.sortedBy { it.int("position") ?: 0 }.map { chanJson(it, viewer) }.js()
      o["joined_at"] = g.members[viewer]!!.f["joined_at"] ?: JsonNull
      if (full) {
        o["threads"] = vis.filter { it.isThread && !it.archived }.map { chanJson(it, viewer) }.js()
        val ms = if (g.members.size <= 250) g.members.values else listOfNotNull(g.members[viewer])
        o["members"] = ms.map { memberJson(g, it) }.js()
        o["presences"] = g.members.keys.filter { status(it) != "offline" }.map { presence(it) }.js()
        o["voice_states"] = voice.values.filter { it.s("guild_id") == g.id }.js()
        o["guild_scheduled_events"] = g.events.values.map { eventJson(g, it, viewer) }.js()
        o["large"] = (g.members.size > 250).js(); o["lazy"] = true.js(); o["unavailable"] = false.js()
      }
    }
    return JsonObject(o)
  }

  fun eventJson(g: Guild, e: Rec, viewer: String?): JsonObject {
    val us = g.rsvps[e.id].orEmpty()
    return e.json() + obj("guild_id" to g.id, "user_count" to us.size, "creator" to e["creator_id"]?.let { pub(it) }, "user_rsvp" to (viewer in us))
  }

  fun reactionsJson(m: Msg, viewer: String?) = m.reactions.values.filter { it.users.isNotEmpty() }.map {
    // Burst (super) reactions are not modelled in this stub: "burst" and "burst_count" are always
    // 0, "me_burst" is always false and "burst_colors" is always empty, while the real service
    // counts them separately from normal reactions.
    obj("emoji" to it.emoji, "count" to it.users.size, "count_details" to obj("burst" to 0, "normal" to it.users.size),
      "me" to (viewer in it.users), "me_burst" to false, "burst_colors" to NONE, "burst_count" to 0)
  }

  fun pollJson(p: Poll, viewer: String?) = obj("question" to p.question, "answers" to p.answers, "expiry" to p.expiry,
    "allow_multiselect" to p.multi, "layout_type" to p.layout, "results" to obj("is_finalized" to p.closed,
      "answer_counts" to p.answers.map { a -> a.i("answer_id")!! }.map { id ->
        obj("id" to id, "count" to (p.votes[id]?.size ?: 0), "me_voted" to (p.votes[id]?.contains(viewer) == true))
      }))

  fun msgJson(m: Msg, viewer: String?, depth: Int = 0): JsonObject {
    val c = chans[m.cid]
    val g = c?.let { guildOf(it) }
    val o = LinkedHashMap<String, JsonElement>()
    o["id"] = m.id.js(); o["channel_id"] = m.cid.js()
    g?.let { o["guild_id"] = it.id.js() }
    o["author"] = m.webhookAuthor ?: pub(m.aid)
    g?.members?.get(m.aid)?.takeIf { m.webhookAuthor == null }?.let { o["member"] = memberJson(g, it, false) }
    o.putAll(m.f)
    o["mentions"] = m.mentions.map { pub(it) }.js()
    o["mention_roles"] = m.mentionRoles.js()
    o["reactions"] = reactionsJson(m, viewer).js()
    m.poll?.let { o["poll"] = pollJson(it, viewer) }
    if (depth == 0 && m.type == 19) {
      val ref = m.obj("message_reference")
      o["referenced_message"] = ref?.s("message_id")?.let { id -> chans[ref.s("channel_id") ?: m.cid]?.msgs?.get(id.toLong()) }
        ?.let { msgJson(it, viewer, 1) } ?: JsonNull
    }
    m.threadId?.let { chans[it] }?.let { o["thread"] = chanJson(it, viewer) }
    return JsonObject(o)
  }

  fun relJson(uid: String, other: String, r: Rel) = obj("id" to other, "type" to r.type, "user" to pub(other),
    "nickname" to r.nickname, "since" to r.since, "user_ignored" to r.ignored)

  fun inviteJson(inv: Rec, counts: Boolean = true): JsonObject {
    val c = chans[inv["channel_id"]]
    val g = inv["guild_id"]?.let { guilds[it] }
    val o = LinkedHashMap(inv.f)
    o["code"] = inv.id.js()
    // The invite's guild preview always gives "premium_tier" as 0 in this stub, whereas the real
    // service reports the server's current boost tier.
    o["guild"] = g?.let { obj("id" to it.id, "name" to it.name, "icon" to it["icon"], "banner" to it["banner"], "splash" to it["splash"],
      "description" to it["description"], "features" to it.f["features"], "premium_tier" to 0, "verification_level" to it.int("verification_level")) } ?: JsonNull
    o["channel"] = c?.let { obj("id" to it.id, "name" to it["name"], "type" to it.type, "icon" to it["icon"],
      "recipients" to if (it.isDm) it.recips.map { r -> obj("username" to users[r]?.username) } else null) } ?: JsonNull
    o["inviter"] = inv["inviter_id"]?.let { pub(it) } ?: JsonNull
    o["expires_at"] = inv.int("max_age")?.takeIf { it > 0 }?.let { iso(parseIso(inv["created_at"])!! + it * 1000L) }.js()
    if (counts) {
      val ids = g?.members?.keys ?: c?.recips ?: emptySet()
      o["approximate_member_count"] = ids.size.js()
      o["approximate_presence_count"] = ids.count { status(it) != "offline" }.js()
    }
    return JsonObject(o)
  }

  // presence
  fun status(uid: String): String = gw.live(uid).maxByOrNull { it.since }?.status?.let { if (it == "invisible") "offline" else it } ?: "offline"

  fun presence(uid: String): JsonObject {
    val live = gw.live(uid)
    val st = status(uid)
    return obj("user" to obj("id" to uid), "status" to st, "activities" to if (st == "offline") NONE else live.maxByOrNull { it.since }?.activities,
      "client_status" to if (st == "offline") EMPTY else live.associate { (if (it.mobile) "mobile" else "desktop") to st }, "last_modified" to now())
  }

  fun presenceChanged(uid: String, userChanged: Boolean = false) {
    val p = presence(uid)
    if (!userChanged && lastPresence[uid]?.let { it - "last_modified" == p - "last_modified" } == true) return
    lastPresence[uid] = p
    val d = if (userChanged) p + obj("user" to pub(uid)) else p
    toUsers(related(uid), "PRESENCE_UPDATE") { d }
  }

  /** Everyone who shares a server, a DM or a friendship with [uid], and [uid] itself. */
  fun related(uid: String): Set<String> {
    val out = linkedSetOf(uid)
    guilds.values.filter { uid in it.members }.forEach { out += it.members.keys }
    chans.values.filter { it.isDm && uid in it.recips }.forEach { out += it.recips }
    rels[uid]?.filter { it.value.type == 1 }?.keys?.let { out += it }
    return out
  }

  // fan-out
  fun viewers(c: Chan): List<String> = if (c.isDm) c.recips.toList()
    else guildOf(c)?.members?.keys?.filter { canSee(c, it) }.orEmpty()

  fun toUsers(uids: Iterable<String>, t: String, d: (String) -> JsonElement?) = gw.dispatch(uids, t, d)
  fun toGuild(g: Guild, t: String, d: (String) -> JsonElement?) = gw.dispatch(g.members.keys.toList(), t, d)
  fun toChan(c: Chan, t: String, d: (String) -> JsonElement?) = gw.dispatch(viewers(c), t, d)

  fun chanEvent(c: Chan, kind: String) = if (c.isThread) "THREAD_$kind" else "CHANNEL_$kind"

  /** After a channel change: CREATE for users who can now see it, DELETE for those who no longer can, UPDATE for the rest. */
  fun chanChanged(c: Chan, before: Collection<String>) {
    val after = viewers(c).toSet()
    toUsers(before - after, chanEvent(c, "DELETE")) { chanJson(c, it) }
    toUsers(after - before.toSet(), chanEvent(c, "CREATE")) { chanJson(c, it) }
    toUsers(after intersect before.toSet(), chanEvent(c, "UPDATE")) { chanJson(c, it) }
  }

  fun memberUpdate(g: Guild, m: Member) = toGuild(g, "GUILD_MEMBER_UPDATE") { memberJson(g, m) + obj("guild_id" to g.id) }

  fun audit(g: Guild, actor: String, type: Int, target: String?, changes: List<JsonObject> = emptyList(), reason: String? = null, options: JsonObject? = null) {
    g.audit += obj("id" to Ids.next(), "user_id" to actor, "target_id" to target, "action_type" to type,
      "changes" to changes, "options" to options, "reason" to reason)
  }

  // messages
  fun mentioned(m: Msg, c: Chan, u: String): Boolean = c.type == 1 || u in m.mentions || m.bool("mention_everyone") ||
    (guildOf(c)?.members?.get(u)?.roles?.any { it in m.mentionRoles } == true)

  /** Stores a new message, bumps read states and mention counts, and sends MESSAGE_CREATE to everyone who can see it. */
  fun addMessage(c: Chan, m: Msg): Msg {
    val defaults = obj("content" to "", "timestamp" to iso(m.time), "edited_timestamp" to null, "tts" to false, "mention_everyone" to false,
      "attachments" to NONE, "embeds" to NONE, "components" to NONE, "type" to 0, "flags" to 0, "pinned" to false)
    defaults.forEach { (k, v) -> m.f.putIfAbsent(k, v) }
    c.msgs[m.id.toLong()] = m
    if (c.isThread) { c["message_count"] = (c.int("message_count") ?: 0) + 1; c["total_message_sent"] = (c.int("total_message_sent") ?: 0) + 1 }
    if (c.type == 1) c.recips.forEach { u -> if (users[u]?.closedDms?.remove(c.id) == true) toUsers(listOf(u), "CHANNEL_CREATE") { chanJson(c, it) } }
    val vs = viewers(c)
    for (u in vs) {
      if (u == m.aid) read(u, c.id).apply { last = m.id; mentions = 0 }
      else if (mentioned(m, c, u)) read(u, c.id).mentions++
    }
    toUsers(vs, "MESSAGE_CREATE") { msgJson(m, it) }
    return m
  }

  fun systemMessage(c: Chan, author: String, type: Int, fields: Map<String, Any?> = emptyMap(), mentions: List<String> = emptyList()): Msg =
    addMessage(c, Msg(Ids.next(), c.id, author).apply { this["type"] = type; fields.forEach { (k, v) -> this[k] = v }; this.mentions = mentions })

  fun msgUpdate(c: Chan, m: Msg) = toChan(c, "MESSAGE_UPDATE") { msgJson(m, it) }

  fun deleteMessage(c: Chan, m: Msg) {
    c.msgs.remove(m.id.toLong())
    toChan(c, "MESSAGE_DELETE") { obj("id" to m.id, "channel_id" to c.id, "guild_id" to c.guildId) }
  }

  fun deleteChannel(c: Chan) {
    val vs = if (c.isDm) c.recips.toList() else viewers(c)
    chans.remove(c.id)
    chans.values.filter { it.isThread && it.parentId == c.id }.forEach { deleteChannel(it) }
    invites.values.removeIf { it["channel_id"] == c.id }
    webhooks.values.removeIf { it["channel_id"] == c.id }
    voice.values.filter { it.s("channel_id") == c.id }.map { it.s("user_id")!! }.forEach { leaveVoice(it) }
    toUsers(vs, chanEvent(c, "DELETE")) { chanJson(c, it) }
  }

  fun leaveVoice(uid: String) = gw.setVoice(uid, null, null, EMPTY)
}
