// Part of the stand-in chat server for local runs and tests (not the real service).
// Channels, overwrites, threads and forum posts, messages (JSON and multipart), reactions, pins, polls, search, acks, calls.
package lol.dawgcord.stub

import kotlinx.serialization.json.*

private val CHANNEL_KEYS = ks("name type topic nsfw rate_limit_per_user position parent_id bitrate user_limit default_auto_archive_duration available_tags " +
  "rtc_region video_quality_mode flags default_reaction_emoji default_sort_order default_forum_layout default_thread_rate_limit_per_user")
private val FILE_NAME = Regex("[^A-Za-z0-9._-]")

fun parseOw(st: State, g: Guild, o: JsonObject, id: String? = null): Ow {
  val oid = id ?: o.s("id") ?: req("permission_overwrites.id")
  val t = o["type"].str().let { if (it == "member" || it == "1") 1 else 0 }
  if (t == 0 && oid !in g.roles) unknown("Role", 10011)
  if (t == 1 && oid !in st.users) unknown("User", 10013)
  return Ow(oid, t, o.s("allow")?.toLongOrNull() ?: 0L, o.s("deny")?.toLongOrNull() ?: 0L)
}

fun State.attach(c: Chan, bytes: ByteArray, name: String, type: String?, md: JsonObject): JsonObject {
  val id = Ids.next()
  val fname = name.replace(FILE_NAME, "_").take(100).ifEmpty { "file" }
  val ct = type?.takeIf { it != "application/octet-stream" } ?: mimeOf(fname)
  val key = "attachments/${c.id}/$id/$fname"
  blobs[key] = Blob(bytes, ct)
  val size = imageSize(bytes)
  return obj("id" to id, "filename" to fname, "size" to bytes.size, "url" to "$base/$key", "proxy_url" to "$base/$key", "content_type" to ct,
    "width" to size?.first, "height" to size?.second, "description" to md.s("description"), "duration_secs" to md["duration_secs"],
    "waveform" to md.s("waveform"), "flags" to if (fname.startsWith("SPOILER_")) 8 else 0)
}

/** Mentioned users and roles and @everyone, honouring allowed_mentions. */
private fun State.mentions(c: Chan, perms: Long, content: String, am: JsonObject?, replied: String?, author: String): Triple<List<String>, List<String>, Boolean> {
  val g = guildOf(c)
  val parse = am?.a("parse")?.strs()?.toSet() ?: if (am == null) ks("users roles everyone") else emptySet()
  val us = Regex("<@!?(\\d+)>").findAll(content).map { it.groupValues[1] }.filter { it in users }.distinct().toMutableList()
  if ("users" !in parse) us.retainAll(am?.a("users").strs().toSet())
  if (replied != null && replied != author && replied !in us && am?.b("replied_user") != false) us += replied
  val rs = Regex("<@&(\\d+)>").findAll(content).map { it.groupValues[1] }.distinct()
    .filter { r -> g?.roles?.get(r)?.let { it.bool("mentionable") || perms and P.MENTION_EVERYONE != 0L } == true }.toMutableList()
  if ("roles" !in parse) rs.retainAll(am?.a("roles").strs().toSet())
  val everyone = (content.contains("@everyone") || content.contains("@here")) && "everyone" in parse && perms and P.MENTION_EVERYONE != 0L
  return Triple(us, rs, everyone)
}

/** Validates and posts a user message (JSON payload plus optional multipart files). */
fun State.sendMessage(c: Chan, uid: String, b: JsonObject, files: List<Part> = emptyList(), id: String? = null): Msg {
  if (c.type == 4 || c.isForum) fail(400, 50008, "Cannot send messages in a non-text channel")
  val p = need(c, uid, P.SEND)
  if (c.type == 1 && (c.recips - uid).any { rel(it, uid)?.type == 2 || rel(uid, it)?.type == 2 }) fail(400, 50007, "Cannot send messages to this user")
  if (c.isThread) {
    if (c.locked && p and P.MANAGE_THREADS == 0L) fail(400, 50083, "Thread is locked")
    if (c.archived) { c["thread_metadata"] = (c.obj("thread_metadata") ?: EMPTY) + obj("archived" to false, "archive_timestamp" to iso()); toChan(c, "THREAD_UPDATE") { chanJson(c, it) } }
  }
  val slow = c.int("rate_limit_per_user") ?: 0
  if (slow > 0 && p and (P.MANAGE_MESSAGES or P.MANAGE_CHANNELS or P.BYPASS_SLOW) == 0L) {
    val wait = (c.lastSend[uid] ?: 0L) + slow * 1000L - now()
    if (wait > 0) fail(429, 20016, "This action cannot be performed due to slowmode rate limit.", obj("retry_after" to wait / 1000.0, "global" to false))
  }
  val nonce = b["nonce"]
  // With enforce_nonce, the nonce is checked against every earlier message by the same author in
  // this channel, however old. The real service checks nonce uniqueness only over the past few
  // minutes, so a reused nonce here can return a message from long ago.
  if (b.b("enforce_nonce") == true && nonce != null) c.msgs.values.lastOrNull { it.aid == uid && it.f["nonce"] == nonce }?.let { return it }
  val content = b.s("content").orEmpty()
  if (content.length > 2000) bad("content", "Must be 2000 or fewer in length.")
  if (files.isNotEmpty() && p and P.ATTACH == 0L) denied()
  val m = Msg(id ?: Ids.next(), c.id, uid)
  val meta = b.a("attachments").objs()
  val atts = ArrayList<JsonObject>()
  files.forEachIndexed { i, part ->
    val idx = part.name.substringAfter('[', "").substringBefore(']').toIntOrNull() ?: i
    val md = meta.firstOrNull { it.s("id") == idx.toString() } ?: EMPTY
    atts += attach(c, part.bytes, md.s("filename") ?: part.filename ?: "file", part.type, md)
  }
  meta.filter { it.s("uploaded_filename") != null }.forEach { md ->
    val blob = uploads.remove(md.s("uploaded_filename")) ?: bad("attachments", "Unknown or unfinished upload")
    atts += attach(c, blob.bytes, md.s("filename") ?: "file", blob.type, md)
  }
  if (atts.size > 10) bad("files", "Must be 10 or fewer in length.")
  b.o("poll")?.let { pj ->
    if (p and P.POLLS == 0L) denied()
    checkLen("poll.question.text", pj.o("question")?.s("text"), 1, 300)
    val answers = pj.a("answers").objs().mapIndexed { i, a -> obj("answer_id" to i + 1, "poll_media" to (a.o("poll_media") ?: EMPTY)) }
    if (answers.size !in 1..10) bad("poll.answers", "Must be between 1 and 10 in length.")
    val hours = (pj.i("duration") ?: 24).coerceIn(1, 768)
    m.poll = Poll(pj.o("question")!!, answers, iso(now() + hours * 3_600_000L), pj.b("allow_multiselect") ?: false, pj.i("layout_type") ?: 1)
  }
  // Any number of sticker_ids is accepted here. The real service allows at most 3 stickers per
  // message.
  val stickers = b.a("sticker_ids").strs().map { sid ->
    val s = guilds.values.firstNotNullOfOrNull { it.stickers[sid]?.json() } ?: stickerPacks.values.flatMap { it.a("stickers").objs() }
      .firstOrNull { it.s("id") == sid } ?: bad("sticker_ids", "Unknown sticker")
    obj("id" to sid, "name" to s.s("name"), "format_type" to s.i("format_type"))
  }
  var replied: String? = null
  b.o("message_reference")?.let { ref ->
    val rc = chans[ref.s("channel_id") ?: c.id] ?: bad("message_reference", "Unknown channel")
    val rm = ref.s("message_id")?.toLongOrNull()?.let { rc.msgs[it] }
    if ((ref.i("type") ?: 0) == 1) {
      rm ?: bad("message_reference", "Unknown message")
      need(rc, uid, P.HISTORY)
      m["message_snapshots"] = listOf(obj("message" to JsonObject(msgJson(rm, uid).filterKeys { it in ks("type content embeds attachments timestamp edited_timestamp flags mentions sticker_items") })))
      m["message_reference"] = obj("type" to 1, "message_id" to rm.id, "channel_id" to rc.id, "guild_id" to rc.guildId)
    } else {
      if (rc.id != c.id) bad("message_reference", "Replies must be in the same channel")
      if (rm == null && ref.b("fail_if_not_exists") != false) bad("message_reference", "Unknown message")
      m["type"] = 19
      m["message_reference"] = obj("type" to 0, "message_id" to ref.s("message_id"), "channel_id" to c.id, "guild_id" to c.guildId)
      replied = rm?.aid
    }
  }
  if (content.isBlank() && atts.isEmpty() && b.a("embeds").isNullOrEmpty() && stickers.isEmpty() && m.poll == null &&
    m.f["message_snapshots"] == null && b.o("encrypted") == null && b.a("components").isNullOrEmpty()) fail(400, 50006, "Cannot send an empty message")
  val (us, rs, everyone) = mentions(c, p, content, b.o("allowed_mentions"), replied, uid)
  guildOf(c)?.let { automod(it, c, uid, content) }
  m.mentions = us; m.mentionRoles = rs
  m["content"] = content; m["tts"] = b.b("tts") ?: false; m["mention_everyone"] = everyone
  m["embeds"] = (b.a("embeds") ?: NONE).take(10); m["components"] = b.a("components") ?: NONE
  m["attachments"] = atts; m["sticker_items"] = stickers
  m["flags"] = ((b.l("flags") ?: 0L) and (4L or 4096L or 8192L)) or (if (atts.any { it["duration_secs"].str() != null }) 8192L else 0L)
  if (nonce != null) m.f["nonce"] = nonce
  b.o("encrypted")?.let { m["encrypted"] = it }
  c.lastSend[uid] = now()
  return addMessage(c, m)
}

fun State.newThread(parent: Chan, uid: String, name: String?, type: Int, b: JsonObject, id: String? = null): Chan {
  checkLen("name", name, 1, 100)
  val t = Chan(id ?: Ids.next())
  t["type"] = type; t["guild_id"] = parent.guildId; t["name"] = name; t["parent_id"] = parent.id; t["owner_id"] = uid
  t["rate_limit_per_user"] = b.i("rate_limit_per_user") ?: 0; t["flags"] = 0; t["message_count"] = 0; t["total_message_sent"] = 0
  t["applied_tags"] = b.a("applied_tags").strs()
  // auto_archive_duration is stored as given, with 4320 when absent. The real service accepts only
  // 60, 1440, 4320 or 10080 and rejects any other value.
  t["thread_metadata"] = obj("archived" to false, "auto_archive_duration" to (b.i("auto_archive_duration") ?: 4320), "archive_timestamp" to iso(),
    "locked" to false, "create_timestamp" to iso(), "invitable" to if (type == 12) (b.b("invitable") ?: true) else null)
  chans[t.id] = t
  t.tmembers[uid] = now()
  toChan(t, "THREAD_CREATE") { chanJson(t, it) + obj("newly_created" to true) }
  return t
}

private fun threadMember(t: Chan, u: String) = obj("id" to t.id, "user_id" to u, "join_timestamp" to iso(t.tmembers[u] ?: now()), "flags" to 0)

private fun hasKind(m: Msg, h: String): Boolean {
  val atts = (m.f["attachments"] as? JsonArray).objs().map { it.s("content_type").orEmpty() }
  return when (h) {
    "link" -> Regex("https?://").containsMatchIn(m.content)
    "embed" -> (m.f["embeds"] as? JsonArray).isNullOrEmpty().not()
    "file" -> atts.isNotEmpty()
    "image" -> atts.any { it.startsWith("image/") }
    "video" -> atts.any { it.startsWith("video/") }
    "sound" -> atts.any { it.startsWith("audio/") }
    "sticker" -> (m.f["sticker_items"] as? JsonArray).isNullOrEmpty().not()
    "poll" -> m.poll != null
    else -> true
  }
}

/** Message search over [chs] with the usual query filters, read through [q]. */
fun State.search(uid: String, chs: Collection<Chan>, q: (String) -> List<String>): JsonObject {
  fun one(k: String) = q(k).firstOrNull()
  val content = one("content")?.lowercase()?.takeIf { it.isNotBlank() }
  val authors = q("author_id"); val mentions = q("mentions"); val has = q("has"); val pinned = one("pinned")
  val min = one("min_id")?.toLongOrNull() ?: 0L; val max = one("max_id")?.toLongOrNull() ?: Long.MAX_VALUE
  val hits = chs.filter { canSee(it, uid) && perms(it, uid) and P.HISTORY != 0L }.flatMap { it.msgs.subMap(min, false, max, false).values }.filter { m ->
    (content == null || m.content.lowercase().contains(content)) && (authors.isEmpty() || m.aid in authors) &&
      (mentions.isEmpty() || m.mentions.any { it in mentions }) && (pinned == null || m.bool("pinned") == (pinned == "true")) && (has.isEmpty() || has.any { hasKind(m, it) })
  }
  val sorted = if (one("sort_order") == "asc") hits.sortedBy { it.id.toLong() } else hits.sortedByDescending { it.id.toLong() }
  val off = one("offset")?.toIntOrNull() ?: 0
  val lim = (one("limit")?.toIntOrNull() ?: 25).coerceIn(1, 25)
  return obj("total_results" to hits.size, "messages" to sorted.drop(off).take(lim).map { listOf(msgJson(it, uid) + obj("hit" to true)) },
    "analytics_id" to Ids.next(), "doing_deep_historical_index" to false)
}

fun State.messageRoutes(r: Router) {
  fun Call.c() = chan(p("c"))
  fun Call.cm(bits: Long = 0L): Pair<Chan, Long> = c().let { it to need(it, uid, bits) }

  // channels
  r.on("GET /guilds/:g/channels") { val g = guild(p("g")); needG(g, uid); chans.values.filter { it.guildId == g.id && !it.isThread && canSee(it, uid) }.map { chanJson(it, uid) } }
  r.on("POST /guilds/:g/channels") {
    val g = guild(p("g")); needG(g, uid, P.MANAGE_CHANNELS)
    val type = o.i("type") ?: 0
    if (type !in setOf(0, 2, 4, 5, 13, 15, 16)) bad("type", "Value must be one of {0, 2, 4, 5, 13, 15, 16}.")
    val name = o.s("name")?.trim(); checkLen("name", name, 1, 100)
    val parent = o.s("parent_id")?.let { id -> chans[id]?.takeIf { it.guildId == g.id && it.type == 4 } ?: bad("parent_id", "Not a category in this server") }
    if (type == 4 && parent != null) bad("parent_id", "Categories cannot have a parent")
    val pos = o.i("position") ?: ((chans.values.filter { it.guildId == g.id && it.parentId == parent?.id && !it.isThread }.maxOfOrNull { it.int("position") ?: 0 } ?: -1) + 1)
    val c = newChannel(g.id, type, name, parent?.id, pos)
    c.patch(o, ks("topic nsfw rate_limit_per_user bitrate user_limit rtc_region video_quality_mode default_auto_archive_duration"))
    o.a("available_tags")?.let { tags -> c["available_tags"] = tags.objs().map { if (it.s("id") == null) it + obj("id" to Ids.next()) else it } }
    val ows = o.a("permission_overwrites")?.objs() ?: parent?.ows?.values?.map { it.json() }.orEmpty()
    ows.forEach { val ow = parseOw(this@messageRoutes, g, it); c.ows[ow.id] = ow }
    audit(g, uid, 10, c.id, c.f.map { (k, v) -> obj("key" to k, "new_value" to v) }, reason)
    toChan(c, "CHANNEL_CREATE") { chanJson(c, it) }
    chanJson(c, uid)
  }
  r.on("PATCH /guilds/:g/channels") {
    val g = guild(p("g")); needG(g, uid, P.MANAGE_CHANNELS)
    for (e in (json as? JsonArray).objs()) {
      val c = chans[e.s("id")]?.takeIf { it.guildId == g.id } ?: continue
      val before = viewers(c)
      e.i("position")?.let { c["position"] = it }
      if ("parent_id" in e) {
        val par = e.s("parent_id")?.let { id -> chans[id]?.takeIf { it.guildId == g.id && it.type == 4 } ?: bad("parent_id", "Not a category in this server") }
        c["parent_id"] = par?.id
        if (e.b("lock_permissions") == true && par != null) { c.ows.clear(); c.ows.putAll(par.ows) }
      }
      chanChanged(c, before)
    }
    null
  }
  r.on("GET /channels/:c") { val c = c(); need(c, uid); chanJson(c, uid) }
  r.on("PATCH /channels/:c") {
    val c = c()
    val before = viewers(c)
    if (c.isDm) {
      if (uid !in c.recips) noAccess()
      if (c.type != 3) denied()
      o.s("name")?.let { checkLen("name", it, 0, 100) }
      if ("name" in o) c["name"] = o.s("name")?.ifEmpty { null }
      if ("icon" in o) c["icon"] = image("channel-icons/${c.id}", o["icon"])
      toUsers(c.recips, "CHANNEL_UPDATE") { chanJson(c, it) }
      return@on chanJson(c, uid)
    }
    val g = guildOf(c)!!
    o.s("name")?.let { checkLen("name", it, 1, 100) }
    if (c.isThread) {
      val pm = need(c, uid)
      val mod = pm and P.MANAGE_THREADS != 0L
      if (!mod && (c["owner_id"] != uid || c.locked || o.keys.any { it !in ks("name archived auto_archive_duration applied_tags") })) denied()
      val changes = c.patch(o, ks("name rate_limit_per_user applied_tags flags"))
      val meta = ks("archived locked auto_archive_duration invitable").filter { it in o }
      if (meta.isNotEmpty()) {
        var md = (c.obj("thread_metadata") ?: EMPTY) + JsonObject(o.filterKeys { it in meta })
        if ("archived" in o) md = md + obj("archive_timestamp" to iso())
        c["thread_metadata"] = md
      }
      audit(g, uid, 111, c.id, changes, reason)
      chanChanged(c, before)
      return@on chanJson(c, uid)
    }
    need(c, uid, P.MANAGE_CHANNELS)
    val b = LinkedHashMap(o)
    o.s("parent_id")?.let { id -> chans[id]?.takeIf { it.guildId == g.id && it.type == 4 && c.type != 4 } ?: bad("parent_id", "Not a category in this server") }
    o.i("type")?.let { if (setOf(c.type, it) != setOf(0, 5) && it != c.type) bad("type", "Only text and announcement channels can be converted.") }
    o.a("available_tags")?.let { tags -> b["available_tags"] = tags.objs().map { if (it.s("id") == null) it + obj("id" to Ids.next()) else it }.js() }
    if ("permission_overwrites" in o) {
      need(c, uid, P.MANAGE_ROLES)
      val list = o.a("permission_overwrites").objs().map { parseOw(this@messageRoutes, g, it) }
      c.ows.clear(); list.forEach { c.ows[it.id] = it }
    }
    audit(g, uid, 11, c.id, c.patch(JsonObject(b), CHANNEL_KEYS), reason)
    chanChanged(c, before)
    chanJson(c, uid)
  }
  r.on("DELETE /channels/:c") {
    val c = c()
    when {
      c.type == 1 -> { if (uid !in c.recips) noAccess(); me.closedDms += c.id; toUsers(listOf(uid), "CHANNEL_DELETE") { chanJson(c, it) } }
      c.type == 3 -> { if (uid !in c.recips) noAccess(); leaveGroup(c, uid, uid) }
      c.isThread -> {
        if (need(c, uid) and P.MANAGE_THREADS == 0L) denied()
        chans[c.parentId]?.msgs?.get(c.id.toLong())?.let { it.threadId = null }
        guildOf(c)?.let { audit(it, uid, 112, c.id, reason = reason) }
        deleteChannel(c)
      }
      else -> {
        need(c, uid, P.MANAGE_CHANNELS)
        val g = guildOf(c)!!
        chans.values.filter { it.parentId == c.id && !it.isThread }.forEach { ch -> val b = viewers(ch); ch["parent_id"] = null; chanChanged(ch, b) }
        ks("system_channel_id rules_channel_id afk_channel_id public_updates_channel_id safety_alerts_channel_id").forEach { if (g[it] == c.id) g[it] = null }
        audit(g, uid, 12, c.id, listOf(obj("key" to "name", "old_value" to c["name"])), reason)
        deleteChannel(c)
      }
    }
    chanJson(c, uid)
  }
  r.on("PUT /channels/:c/permissions/:id") {
    val (c, _) = cm(P.MANAGE_ROLES)
    val g = guildOf(c) ?: fail(400, 50024, "Cannot execute action on this channel type")
    val before = viewers(c)
    val existed = p("id") in c.ows
    val ow = parseOw(this@messageRoutes, g, o, p("id"))
    c.ows[ow.id] = ow
    audit(g, uid, if (existed) 14 else 13, c.id, listOf(obj("key" to "allow", "new_value" to ow.allow.toString()), obj("key" to "deny", "new_value" to ow.deny.toString())),
      reason, obj("id" to ow.id, "type" to ow.type.toString()))
    chanChanged(c, before); null
  }
  r.on("DELETE /channels/:c/permissions/:id") {
    val (c, _) = cm(P.MANAGE_ROLES)
    val g = guildOf(c) ?: fail(400, 50024, "Cannot execute action on this channel type")
    val before = viewers(c)
    c.ows.remove(p("id"))?.let { audit(g, uid, 15, c.id, reason = reason, options = obj("id" to it.id, "type" to it.type.toString())) }
    chanChanged(c, before); null
  }
  r.on("POST /channels/:c/invites") {
    val c = c()
    if (c.isDm) { if (c.type != 3 || uid !in c.recips) denied() } else need(c, uid, P.INVITE)
    val g = guildOf(c)
    if (g != null && "INVITES_DISABLED" in g.features && base(g, uid) and P.MANAGE_GUILD == 0L) fail(403, 40013, "Invites are paused for this server")
    val inv = Rec(randomCode(8))
    inv["guild_id"] = g?.id; inv["channel_id"] = c.id; inv["inviter_id"] = uid; inv["uses"] = 0; inv["max_uses"] = o.i("max_uses") ?: 0
    // max_age and max_uses are stored without range checks. The real service limits max_age to 0
    // through 604800 seconds and max_uses to 0 through 100.
    inv["max_age"] = o.i("max_age") ?: 86400; inv["temporary"] = o.b("temporary") ?: false; inv["created_at"] = iso(); inv["type"] = if (g != null) 0 else 1
    invites[inv.id] = inv
    g?.let { audit(it, uid, 40, inv.id, listOf(obj("key" to "code", "new_value" to inv.id), obj("key" to "channel_id", "new_value" to c.id)), reason) }
    inviteJson(inv)
  }

  // messages
  r.on("GET /channels/:c/messages") {
    val (c, pm) = cm()
    if (pm and P.HISTORY == 0L) return@on NONE
    val limit = qi("limit", 50, 100).coerceAtLeast(1)
    val list = q("around")?.toLongOrNull()?.let { a ->
      c.msgs.headMap(a, false).descendingMap().values.take(limit / 2) + c.msgs.tailMap(a, true).values.take(limit - limit / 2)
    }?.sortedByDescending { it.id.toLong() }
      ?: q("after")?.toLongOrNull()?.let { a -> c.msgs.tailMap(a, false).values.take(limit).reversed() }
      ?: c.msgs.headMap(q("before")?.toLongOrNull() ?: Long.MAX_VALUE, false).descendingMap().values.take(limit)
    list.map { msgJson(it, uid) }
  }
  r.on("GET /channels/:c/messages/:m") { val (c, pm) = cm(); if (pm and P.HISTORY == 0L) denied(); msgJson(msg(c, p("m")), uid) }
  r.on("POST /channels/:c/messages") {
    val c = c()
    val m = if (isMultipart) {
      val parts = parts()
      val payload = parts.firstOrNull { it.name == "payload_json" }?.let { JSON.parseToJsonElement(String(it.bytes)) as? JsonObject } ?: EMPTY
      sendMessage(c, uid, payload, parts.filter { it.filename != null && it.name != "payload_json" })
    } else sendMessage(c, uid, o)
    msgJson(m, uid)
  }
  r.on("PATCH /channels/:c/messages/:m") {
    val (c, pm) = cm()
    val m = msg(c, p("m"))
    val own = m.aid == uid
    if (o.keys.any { it != "flags" } && !own) fail(403, 50005, "Cannot edit a message authored by another user")
    if ("flags" in o && !own && pm and P.MANAGE_MESSAGES == 0L) denied()
    if ("content" in o) {
      val ct = o.s("content").orEmpty()
      if (ct.length > 2000) bad("content", "Must be 2000 or fewer in length.")
      m["content"] = ct
      val (us, rs, everyone) = mentions(c, pm, ct, o.o("allowed_mentions"), null, uid)
      m.mentions = us; m.mentionRoles = rs; m["mention_everyone"] = everyone
    }
    ks("embeds components encrypted").forEach { if (it in o) m.f[it] = o[it]!! }
    if ("attachments" in o) { val keep = o.a("attachments").objs().mapNotNull { it.s("id") }.toSet(); m["attachments"] = (m.f["attachments"] as? JsonArray).objs().filter { it.s("id") in keep } }
    if ("flags" in o) m["flags"] = ((m.int("flags") ?: 0) and 4.inv()) or ((o.i("flags") ?: 0) and 4)
    if (o.keys.any { it in ks("content embeds attachments encrypted") }) m["edited_timestamp"] = iso()
    msgUpdate(c, m)
    msgJson(m, uid)
  }
  r.on("DELETE /channels/:c/messages/:m") {
    val (c, pm) = cm()
    val m = msg(c, p("m"))
    if (m.aid != uid && (c.isDm || pm and P.MANAGE_MESSAGES == 0L)) denied()
    deleteMessage(c, m)
    if (m.aid != uid) guildOf(c)?.let { audit(it, uid, 72, m.aid, reason = reason, options = obj("channel_id" to c.id, "count" to "1")) }
    null
  }
  r.on("POST /channels/:c/attachments") {
    cm(P.ATTACH)
    obj("attachments" to o.a("files").objs().map { f ->
      val key = randomToken(18) + "_" + (f.s("filename") ?: "file").replace(FILE_NAME, "_")
      uploads[key] = null
      obj("id" to (f["id"] ?: JsonPrimitive("0")), "upload_url" to "$base/upload/$key", "upload_filename" to key)
    })
  }
  r.on("POST /channels/:c/typing") {
    val (c, _) = cm(P.SEND)
    val g = guildOf(c)
    toUsers(viewers(c) - uid, "TYPING_START") { obj("channel_id" to c.id, "guild_id" to g?.id, "user_id" to uid, "timestamp" to now() / 1000,
      "member" to g?.members?.get(uid)?.let { memberJson(g, it) }) }
    null
  }
  fun ack(uid: String, c: Chan, mid: String?, manual: Boolean, count: Int) {
    val rs = read(uid, c.id)
    rs.last = mid; rs.mentions = if (manual) count else 0
    toUsers(listOf(uid), "MESSAGE_ACK") { obj("channel_id" to c.id, "message_id" to mid, "mention_count" to rs.mentions, "manual" to manual, "version" to now()) }
  }
  r.on("POST /channels/:c/messages/:m/ack") { val (c, _) = cm(); ack(uid, c, p("m"), o.b("manual") == true, o.i("mention_count") ?: 0); obj("token" to null) }

  // reactions
  fun emojiOf(s: String): Pair<String, JsonObject> {
    val parts = s.split(':')
    val id = parts.last().takeIf { parts.size >= 2 && it.isNotEmpty() && it.all(Char::isDigit) }
      ?: return s to obj("id" to null, "name" to s)
    val e = guilds.values.firstNotNullOfOrNull { it.emojis[id] } ?: fail(400, 10014, "Unknown Emoji")
    return id to obj("id" to id, "name" to e["name"], "animated" to e.bool("animated"))
  }
  fun reactionEvent(c: Chan, m: Msg, u: String, emoji: JsonObject) = obj("user_id" to u, "channel_id" to c.id, "message_id" to m.id, "guild_id" to c.guildId,
    "emoji" to emoji, "burst" to false, "type" to 0, "message_author_id" to m.aid, "member" to guildOf(c)?.let { g -> g.members[u]?.let { memberJson(g, it) } })
  r.on("PUT /channels/:c/messages/:m/reactions/:e/@me") {
    val (c, pm) = cm(P.HISTORY)
    val m = msg(c, p("m"))
    val (key, emoji) = emojiOf(p("e"))
    if (key !in m.reactions) {
      if (pm and P.ADD_REACTIONS == 0L) denied()
      if (m.reactions.size >= 20) fail(400, 30010, "Maximum number of reactions reached (20)")
    }
    if (m.reactions.getOrPut(key) { Reac(emoji) }.users.add(uid)) toChan(c, "MESSAGE_REACTION_ADD") { reactionEvent(c, m, uid, emoji) }
    null
  }
  r.on("DELETE /channels/:c/messages/:m/reactions/:e/:u") {
    val (c, pm) = cm(P.HISTORY)
    val m = msg(c, p("m"))
    val t = userParam("u")
    if (t != uid && pm and P.MANAGE_MESSAGES == 0L) denied()
    val (key, _) = emojiOf(p("e"))
    val rr = m.reactions[key] ?: return@on null
    if (rr.users.remove(t)) toChan(c, "MESSAGE_REACTION_REMOVE") { JsonObject(reactionEvent(c, m, t, rr.emoji) - "member" - "message_author_id") }
    if (rr.users.isEmpty()) m.reactions.remove(key)
    null
  }
  r.on("GET /channels/:c/messages/:m/reactions/:e") {
    val (c, _) = cm(P.HISTORY)
    val after = q("after")?.toLongOrNull() ?: 0L
    msg(c, p("m")).reactions[emojiOf(p("e")).first]?.users.orEmpty().filter { it.toLong() > after }.take(qi("limit", 25, 100)).map { pub(it) }
  }

  // pins
  fun pinned(c: Chan) = c.msgs.values.filter { it.bool("pinned") }.sortedByDescending { it.pinnedAt }
  fun Call.pin(add: Boolean) {
    val (c, _) = cm(if (c().isDm) 0L else P.MANAGE_MESSAGES)
    val m = msg(c, p("m"))
    if (m.bool("pinned") == add) return
    if (add && pinned(c).size >= 50) fail(400, 30003, "Maximum number of pins reached (50)")
    m["pinned"] = add; m.pinnedAt = if (add) iso() else null
    c.lastPin = pinned(c).firstOrNull()?.pinnedAt
    msgUpdate(c, m)
    toChan(c, "CHANNEL_PINS_UPDATE") { obj("channel_id" to c.id, "guild_id" to c.guildId, "last_pin_timestamp" to c.lastPin) }
    if (add) systemMessage(c, uid, 6, mapOf("message_reference" to obj("message_id" to m.id, "channel_id" to c.id, "guild_id" to c.guildId)))
    guildOf(c)?.let { audit(it, uid, if (add) 74 else 75, m.aid, reason = reason, options = obj("channel_id" to c.id, "message_id" to m.id)) }
  }
  r.on("PUT /channels/:c/pins/:m") { pin(true); null }
  r.on("DELETE /channels/:c/pins/:m") { pin(false); null }
  r.on("GET /channels/:c/pins") { val (c, _) = cm(P.HISTORY); pinned(c).map { msgJson(it, uid) } }

  // polls
  fun Call.poll(c: Chan): Pair<Msg, Poll> = msg(c, p("m")).let { it to (it.poll ?: fail(400, 520000, "This message has no poll")) }
  r.on("PUT /channels/:c/polls/:m/answers/@me") {
    val (c, _) = cm(P.HISTORY)
    val (m, poll) = poll(c)
    if (poll.closed) fail(400, 520001, "This poll has ended")
    val ids = o.a("answer_ids").strs().mapNotNull { it.toIntOrNull() }.distinct()
    if (ids.any { id -> poll.answers.none { it.i("answer_id") == id } }) bad("answer_ids", "Unknown answer")
    if (ids.size > 1 && !poll.multi) bad("answer_ids", "This poll allows only one answer")
    fun ev(a: Int) = obj("user_id" to uid, "channel_id" to c.id, "message_id" to m.id, "guild_id" to c.guildId, "answer_id" to a)
    poll.votes.filter { (a, us) -> a !in ids && uid in us }.keys.toList().forEach { a -> poll.votes[a]!!.remove(uid); toChan(c, "MESSAGE_POLL_VOTE_REMOVE") { ev(a) } }
    ids.forEach { a -> if (poll.votes.getOrPut(a) { LinkedHashSet() }.add(uid)) toChan(c, "MESSAGE_POLL_VOTE_ADD") { ev(a) } }
    null
  }
  r.on("GET /channels/:c/polls/:m/answers/:a") {
    val (c, _) = cm(P.HISTORY)
    val (_, poll) = poll(c)
    val after = q("after")?.toLongOrNull() ?: 0L
    obj("users" to p("a").toIntOrNull()?.let { poll.votes[it] }.orEmpty().filter { it.toLong() > after }.take(qi("limit", 25, 100)).map { pub(it) })
  }
  r.on("POST /channels/:c/polls/:m/expire") {
    val (c, pm) = cm(P.HISTORY)
    val (m, poll) = poll(c)
    if (m.aid != uid && pm and P.MANAGE_MESSAGES == 0L) denied()
    if (poll.closed) fail(400, 520001, "This poll has ended")
    poll.finalized = true; poll.expiry = iso()
    msgUpdate(c, m)
    msgJson(m, uid)
  }

  // threads and forum posts
  r.on("POST /channels/:c/threads") {
    val parent = c()
    if (parent.type !in setOf(0, 5, 15, 16)) fail(400, 50024, "Cannot execute action on this channel type")
    val forum = parent.isForum
    val type = if (forum) 11 else (o.i("type") ?: 11)
    if (type !in 10..12) bad("type", "Value must be one of {10, 11, 12}.")
    val pm = need(parent, uid, if (forum) P.SEND else if (type == 12) P.PRIVATE_THREADS else P.PUBLIC_THREADS)
    val first = o.o("message")
    if (forum) {
      if (first == null || (first.s("content").isNullOrBlank() && first.a("embeds").isNullOrEmpty() && first.a("sticker_ids").isNullOrEmpty()))
        bad("message", "A post needs a message")
      val tags = (parent.f["available_tags"] as? JsonArray).objs()
      o.a("applied_tags").strs().forEach { t -> val tag = tags.firstOrNull { it.s("id") == t } ?: bad("applied_tags", "Unknown tag")
        if (tag.b("moderated") == true && pm and P.MANAGE_THREADS == 0L) denied() }
      if ((parent.int("flags") ?: 0) and 16 != 0 && o.a("applied_tags").isNullOrEmpty()) bad("applied_tags", "A tag is required")
    }
    checkLen("name", o.s("name"), 1, 100)
    val t = newThread(parent, uid, o.s("name"), type, o)
    if (forum) {
      val m = sendMessage(t, uid, first!!, id = t.id)
      return@on chanJson(t, uid) + obj("message" to msgJson(m, uid))
    }
    first?.let { sendMessage(t, uid, it) }
    systemMessage(parent, uid, 18, mapOf("content" to t["name"], "message_reference" to obj("channel_id" to t.id, "guild_id" to t.guildId)))
    chanJson(t, uid)
  }
  r.on("POST /channels/:c/messages/:m/threads") {
    val (parent, _) = cm(P.PUBLIC_THREADS)
    if (parent.type !in setOf(0, 5)) fail(400, 50024, "Cannot execute action on this channel type")
    val m = msg(parent, p("m"))
    if (m.threadId != null) fail(400, 160004, "A thread has already been created for this message")
    val t = newThread(parent, uid, o.s("name"), if (parent.type == 5) 10 else 11, o, id = m.id)
    m.threadId = t.id
    msgUpdate(parent, m)
    chanJson(t, uid)
  }
  fun Call.threadList(archived: Boolean, private: Boolean?, parent: Chan?, guildId: String?): JsonObject {
    val before = q("before")?.let { b -> parseIso(b) ?: b.toLongOrNull()?.let { idTime(b) } } ?: Long.MAX_VALUE
    val ts = chans.values.filter { t -> t.isThread && (parent == null || t.parentId == parent.id) && (guildId == null || t.guildId == guildId) &&
      t.archived == archived && (private == null || (t.type == 12) == private) && canSee(t, uid) &&
      (!archived || (parseIso(t.obj("thread_metadata")?.s("archive_timestamp")) ?: 0L) < before) }
      .sortedByDescending { parseIso(it.obj("thread_metadata")?.s("archive_timestamp")) ?: 0L }
    val page = if (archived) ts.take(qi("limit", 50, 100).coerceAtLeast(1)) else ts
    return obj("threads" to page.map { chanJson(it, uid) }, "members" to page.filter { uid in it.tmembers }.map { threadMember(it, uid) }, "has_more" to (page.size < ts.size))
  }
  r.on("GET /channels/:c/threads/active") { val (c, _) = cm(); threadList(false, null, c, null) }
  r.on("GET /channels/:c/threads/archived/public") { val (c, _) = cm(P.HISTORY); threadList(true, false, c, null) }
  r.on("PUT|DELETE /channels/:c/thread-members/:u") {
    val (t, pm) = cm()
    val who = userParam("u"); val add = req.method == "PUT"
    if (!t.isThread) fail(400, 50024, "Cannot execute action on this channel type")
    if (who != uid && pm and P.MANAGE_THREADS == 0L && (!add || t.type == 12 && uid !in t.tmembers) && t["owner_id"] != uid) denied()
    if (add) guildOf(t)?.let { member(it, who) }
    val before = viewers(t).toSet()
    if (if (add) t.tmembers.putIfAbsent(who, now()) == null else t.tmembers.remove(who) != null) {
      toUsers(before + viewers(t), "THREAD_MEMBERS_UPDATE") { obj("id" to t.id, "guild_id" to t.guildId, "member_count" to t.tmembers.size,
        "added_members" to if (add) listOf(threadMember(t, who)) else NONE, "removed_member_ids" to if (add) NONE else listOf(who)) }
      if (who in before != canSee(t, who)) toUsers(listOf(who), if (add) "THREAD_CREATE" else "THREAD_DELETE") { chanJson(t, it) }
    }
    null
  }

  // search
  r.on("GET /guilds/:g/messages/search") {
    val g = guild(p("g")); needG(g, uid)
    val only = url.queryParameterValues("channel_id").filterNotNull().toSet()
    search(uid, chans.values.filter { it.guildId == g.id && (only.isEmpty() || it.id in only || it.parentId in only) }) { url.queryParameterValues(it).filterNotNull() }
  }
  r.on("GET /channels/:c/messages/search") { val (c, _) = cm(); search(uid, listOf(c)) { url.queryParameterValues(it).filterNotNull() } }
  r.on("POST /users/@me/messages/search/tabs") {
    val only = o.a("channel_ids").strs()
    val dms = chans.values.filter { it.isDm && uid in it.recips && (only.isEmpty() || it.id in only) }
    obj("tabs" to JsonObject(o.o("tabs").orEmptyObj().mapValues { (_, t) -> search(uid, dms) { k -> (t as? JsonObject)?.get(k).let { v -> (v as? JsonArray)?.strs() ?: listOfNotNull(v.str()) } } }))
  }

  // DM calls
  r.on("POST /channels/:c/call/ring") {
    val c = c()
    if (!c.isDm || uid !in c.recips) noAccess()
    val call = gw.ensureCall(c, uid)
    call.ringing += (o.a("recipients")?.strs() ?: (c.recips - uid).toList()).filter { it in c.recips && voice[it]?.s("channel_id") != c.id }
    gw.callUpdate(c); null
  }
  r.on("POST /channels/:c/call/stop-ringing") {
    val c = c()
    if (!c.isDm || uid !in c.recips) noAccess()
    val call = calls[c.id] ?: return@on null
    call.ringing -= (o.a("recipients")?.strs() ?: listOf(uid)).toSet()
    if (call.ringing.isEmpty()) gw.endCallIfEmpty(c.id) else gw.callUpdate(c)
    null
  }

  // soundboard: a sound played into the caller's voice channel reaches everyone who can see it
  r.on("GET /soundboard-default-sounds", auth = false) { sounds.values.toList() }
  r.on("POST /channels/:c/send-soundboard-sound") {
    val c = c()
    if (voice[uid]?.s("channel_id") != c.id) fail(400, 50169, "You must be connected to this voice channel to use the soundboard.")
    val snd = sounds[o.s("sound_id")] ?: unknown("Soundboard Sound", 10097)
    val g = guildOf(c)
    toUsers(g?.members?.keys ?: c.recips, "VOICE_CHANNEL_EFFECT_SEND") { obj("channel_id" to c.id, "guild_id" to g?.id, "user_id" to uid,
      "sound_id" to snd.s("sound_id"), "sound_volume" to snd["volume"], "emoji" to obj("id" to snd["emoji_id"], "name" to snd["emoji_name"])) }
    null
  }
}
