// Part of the stand-in chat server for local runs and tests (not the real service).
// The user gateway (HELLO/IDENTIFY/READY/RESUME, dispatch fan-out with replay) and a small voice signalling socket.
package lol.dawgcord.stub

import kotlinx.serialization.json.*
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class Session(val id: String, val uid: String, val token: String) {
  var ws: WebSocket? = null
  var seq = 0L
  val buf = ArrayDeque<Pair<Long, String>>()
  var status = "online"
  var activities: JsonElement = NONE
  var mobile = true
  var since = now()
  var gone = 0L
}

class Gateway(private val st: State) {
  val sessions = LinkedHashMap<String, Session>()
  private val voiceTokens = HashMap<String, Triple<String, String, String>>()   // token → (user, room, session)
  private val rooms = HashMap<String, LinkedHashMap<String, VoiceConn>>()

  fun live(uid: String) = sessions.values.filter { it.uid == uid && it.ws != null }

  fun send(s: Session, t: String, d: JsonElement) {
    s.seq++
    val text = obj("op" to 0, "t" to t, "s" to s.seq, "d" to d).toString()
    s.buf.addLast(s.seq to text)
    if (s.buf.size > 2000) s.buf.removeFirst()
    s.ws?.send(text)
  }

  fun dispatch(uids: Iterable<String>, t: String, d: (String) -> JsonElement?) {
    for (u in uids.toSet()) {
      val ss = sessions.values.filter { it.uid == u }
      if (ss.isEmpty()) continue
      val data = d(u) ?: continue
      ss.forEach { send(it, t, data) }
    }
  }

  /** Ends every gateway session opened with [token] (logout, password change, account removal). */
  fun kill(token: String) = sessions.values.filter { it.token == token }.forEach {
    sessions.remove(it.id); it.ws?.close(4004, "Authentication failed."); st.presenceChanged(it.uid)
  }

  fun closeAll() {
    sessions.values.forEach { it.ws?.close(1001, "Server shutting down") }
    rooms.values.flatMap { it.values }.forEach { it.ws?.close(1001, "Server shutting down") }
  }

  fun listener(): WebSocketListener = Conn()
  fun voiceListener(): WebSocketListener = VoiceConn()

  private fun ready(s: Session): JsonObject {
    val u = st.users[s.uid]!!
    val rs = st.rels[s.uid].orEmpty()
    return obj("v" to 9, "user" to st.me(u), "user_settings" to u.settings,
      "user_guild_settings" to obj("entries" to u.guildSettings.values.toList(), "partial" to false, "version" to 1),
      "guilds" to st.guilds.values.filter { s.uid in it.members }.map { st.guildJson(it, s.uid) },
      "private_channels" to st.chans.values.filter { it.isDm && s.uid in it.recips && it.id !in u.closedDms }.map { st.chanJson(it, s.uid) },
      "relationships" to rs.map { (o, r) -> st.relJson(s.uid, o, r) },
      "presences" to rs.filter { it.value.type == 1 && st.status(it.key) != "offline" }.keys.map { st.presence(it) },
      "read_state" to obj("entries" to st.reads[s.uid].orEmpty().map { (c, r) -> obj("id" to c, "last_message_id" to r.last, "mention_count" to r.mentions) },
        "partial" to false, "version" to 1),
      "session_id" to s.id, "session_type" to "normal", "resume_gateway_url" to st.wsBase)
  }

  private fun presence(s: Session, d: JsonObject) {
    d.s("status")?.takeIf { it in ks("online idle dnd invisible offline") }?.let { s.status = it }
    d.a("activities")?.let { s.activities = it }
    s.since = now()
  }

  private inner class Conn : WebSocketListener() {
    var s: Session? = null

    override fun onOpen(webSocket: WebSocket, response: Response) {
      webSocket.send(obj("op" to 10, "d" to obj("heartbeat_interval" to st.heartbeat)).toString())
    }
    override fun onMessage(webSocket: WebSocket, text: String) {
      synchronized(st) { runCatching { handle(webSocket, text) }.onFailure { it.printStackTrace(); webSocket.close(4000, "Unknown error.") } }
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone(webSocket) }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone(webSocket)
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone(webSocket)

    fun gone(w: WebSocket) {
      synchronized(st) {
        val x = s ?: return
        s = null
        if (x.ws === w) { x.ws = null; x.gone = now(); st.presenceChanged(x.uid) }
      }
    }

    fun handle(w: WebSocket, text: String) {
      val f = runCatching { JSON.parseToJsonElement(text) as JsonObject }.getOrNull()
        ?: run { w.close(4002, "Error while decoding payload."); return }
      val op = f.i("op")
      val d = f["d"] as? JsonObject ?: EMPTY
      val me = s
      if (me == null && op != 1 && op != 2 && op != 6) { w.close(4003, "Not authenticated."); return }
      when (op) {
        1 -> w.send("""{"op":11,"d":null}""")
        2 -> identify(w, d)
        3 -> { presence(me!!, d); st.presenceChanged(me.uid) }
        4 -> voiceState(me!!, d)
        6 -> resume(w, d)
        8 -> members(me!!, d)
        18 -> streamCreate(me!!, d)
        19 -> streamDelete(me!!.uid, d.s("stream_key"))
        20 -> streamWatch(me!!, d.s("stream_key"))
        22 -> st.streams[d.s("stream_key")]?.takeIf { it.owner == me!!.uid }?.let { it.paused = d.b("paused") ?: false; streamUpdate(it) }
        else -> {}
      }
    }

    fun identify(w: WebSocket, d: JsonObject) {
      if (s != null) { w.close(4005, "Already authenticated."); return }
      val u = st.auth(d.s("token")) ?: run { w.close(4004, "Authentication failed."); return }
      sessions.values.filter { it.ws == null && now() - it.gone > 300_000 }.forEach { old ->
        sessions.remove(old.id)
        if (st.voice[old.uid]?.s("session_id") == old.id) st.leaveVoice(old.uid)
      }
      val tok = d.s("token")!!.removePrefix("Bearer ").trim()
      val x = Session(hex(ByteArray(16).also(rnd::nextBytes)), u.id, tok)
      x.mobile = d.o("properties")?.s("os")?.equals("Android", true) ?: true
      d.o("presence")?.let { presence(x, it) }
      x.ws = w; s = x; sessions[x.id] = x
      send(x, "READY", ready(x))
      st.presenceChanged(u.id)
    }

    fun resume(w: WebSocket, d: JsonObject) {
      val x = sessions[d.s("session_id")]
      val u = st.auth(d.s("token"))
      val from = d.l("seq") ?: 0L
      if (x == null || u?.id != x.uid || (x.buf.isNotEmpty() && from < x.buf.first().first - 1)) {
        w.send("""{"op":9,"d":false}"""); return
      }
      x.ws?.takeIf { it !== w }?.close(4000, "Session resumed elsewhere.")
      x.ws = w; s = x
      x.buf.filter { it.first > from }.forEach { w.send(it.second) }
      send(x, "RESUMED", EMPTY)
      st.presenceChanged(x.uid)
    }
  }

  // op 8: members on request
  private fun members(s: Session, d: JsonObject) {
    val gids = (d["guild_id"] as? JsonArray)?.strs() ?: listOfNotNull(d.s("guild_id"))
    for (gid in gids) {
      val g = st.guilds[gid]?.takeIf { s.uid in it.members } ?: continue
      val ids = d.a("user_ids")?.strs()
      val q = d.s("query")?.lowercase()
      val limit = d.i("limit")?.takeIf { it > 0 } ?: Int.MAX_VALUE
      val found = when {
        ids != null -> ids.mapNotNull { g.members[it] }
        else -> g.members.values.filter { m -> q.isNullOrEmpty() || listOfNotNull(st.users[m.id]?.username, st.users[m.id]?.get("global_name"), m["nick"]).any { it.lowercase().startsWith(q) } }.take(limit)
      }
      // The whole result always goes out as one chunk (index 0 of a count of 1), unlike the real
      // gateway, which splits a large member list over several GUILD_MEMBERS_CHUNK events.
      send(s, "GUILD_MEMBERS_CHUNK", obj("guild_id" to g.id, "members" to found.map { st.memberJson(g, it) }, "chunk_index" to 0, "chunk_count" to 1,
        "not_found" to ids.orEmpty().filter { it !in g.members }, "nonce" to d["nonce"],
        "presences" to if (d.b("presences") == true) found.map { st.presence(it.id) } else null))
    }
  }

  // voice states and DM calls
  private fun voiceState(s: Session, d: JsonObject) {
    val cid = d.s("channel_id")
    if (cid != null) {
      val c = st.chans[cid] ?: return
      if (!c.isVoice && !c.isDm) return
      if (st.perms(c, s.uid) and P.CONNECT == 0L) return
    }
    setVoice(s.uid, d.s("guild_id"), cid, d, s)
  }

  private fun audience(gid: String?, cid: String?) =
    gid?.let { st.guilds[it]?.members?.keys?.toList() } ?: st.chans[cid]?.recips?.toList().orEmpty()

  fun callJson(cid: String, call: CallState) = obj("channel_id" to cid, "message_id" to call.msgId, "region" to "local",
    "ringing" to call.ringing.toList(), "voice_states" to st.voice.values.filter { it.s("channel_id") == cid }, "embedded_activities" to NONE)

  /** Starts (or returns) the call of a DM channel; a new call posts a call message and rings the others. */
  fun ensureCall(c: Chan, uid: String): CallState {
    st.calls[c.id]?.let { return it }
    val m = st.systemMessage(c, uid, 3, mapOf("call" to obj("participants" to listOf(uid), "ended_timestamp" to null)))
    val call = CallState(m.id).apply { ringing += c.recips.filter { it != uid } }
    st.calls[c.id] = call
    st.toUsers(c.recips, "CALL_CREATE") { callJson(c.id, call) }
    return call
  }

  fun callUpdate(c: Chan) = st.calls[c.id]?.let { call -> st.toUsers(c.recips, "CALL_UPDATE") { callJson(c.id, call) } }

  fun setVoice(uid: String, gid: String?, cid: String?, d: JsonObject, s: Session? = null) {
    val old = st.voice[uid]
    val oldCid = old?.s("channel_id")
    val c = cid?.let { st.chans[it] }
    if (oldCid != null && oldCid != cid) leaveRoom(uid, oldCid)
    if (c == null) {
      if (old == null) return
      st.voice.remove(uid)
      endStreams(uid)
      st.toUsers(audience(old.s("guild_id"), oldCid), "VOICE_STATE_UPDATE") { old + obj("channel_id" to null) }
      endCallIfEmpty(oldCid)
      return
    }
    val g = st.guildOf(c)
    val m = g?.members?.get(uid)
    val keep = old?.takeIf { oldCid == c.id }
    val vs = obj("guild_id" to g?.id, "channel_id" to c.id, "user_id" to uid, "session_id" to (s?.id ?: old?.s("session_id")),
      "self_mute" to (d.b("self_mute") ?: old?.b("self_mute") ?: false), "self_deaf" to (d.b("self_deaf") ?: old?.b("self_deaf") ?: false),
      "self_video" to (d.b("self_video") ?: old?.b("self_video") ?: false), "self_stream" to (d.b("self_stream") ?: keep?.b("self_stream") ?: false),
      "mute" to (m?.bool("mute") ?: false), "deaf" to (m?.bool("deaf") ?: false), "suppress" to false,
      "request_to_speak_timestamp" to null, "member" to m?.let { st.memberJson(g, it) })
    st.voice[uid] = vs
    val aud = audience(g?.id, c.id).toMutableSet()
    if (old != null && old.s("guild_id") != g?.id) aud += audience(old.s("guild_id"), oldCid)
    st.toUsers(aud, "VOICE_STATE_UPDATE") { vs }
    if (oldCid != null && oldCid != c.id) { endCallIfEmpty(oldCid); endStreams(uid) }
    if (s != null && (oldCid != c.id || old?.s("session_id") != s.id)) {
      val tok = randomToken(16)
      voiceTokens[tok] = Triple(uid, c.id, s.id)
      send(s, "VOICE_SERVER_UPDATE", obj("token" to tok, "guild_id" to g?.id, "channel_id" to if (g == null) c.id else null, "endpoint" to "${st.wsBase}/voice"))
    }
    if (c.isDm) {
      val call = ensureCall(c, uid)
      call.ringing.remove(uid)
      st.chans[c.id]?.msgs?.get(call.msgId.toLong())?.let { msg ->
        val parts = (msg.obj("call")?.a("participants").strs() + uid).distinct()
        msg["call"] = obj("participants" to parts, "ended_timestamp" to null)
      }
      callUpdate(c)
    }
  }

  fun endCallIfEmpty(cid: String?) {
    val c = st.chans[cid] ?: return
    val call = st.calls[c.id] ?: return
    if (st.voice.values.any { it.s("channel_id") == c.id }) { callUpdate(c); return }
    st.calls.remove(c.id)
    c.msgs[call.msgId.toLong()]?.let { m ->
      m["call"] = obj("participants" to m.obj("call")?.a("participants").strs(), "ended_timestamp" to iso())
      st.msgUpdate(c, m)
    }
    st.toUsers(c.recips, "CALL_DELETE") { obj("channel_id" to c.id, "unavailable" to false) }
  }

  // streams: ops 18 create, 19 delete, 20 watch, 22 paused; each stream has a room of its own on the voice socket
  private fun streamJson(x: Stream) = obj("stream_key" to x.key, "rtc_server_id" to x.rtcServerId, "region" to "local",
    "viewer_ids" to x.viewers.toList(), "paused" to x.paused)

  private fun streamTo(s: Session, x: Stream) {
    val tok = randomToken(16)
    voiceTokens[tok] = Triple(s.uid, x.key, s.id)
    send(s, "STREAM_CREATE", streamJson(x))
    send(s, "STREAM_SERVER_UPDATE", obj("stream_key" to x.key, "token" to tok, "guild_id" to null, "endpoint" to "${st.wsBase}/voice"))
  }

  private fun streamUpdate(x: Stream) = st.toUsers(x.viewers + x.owner, "STREAM_UPDATE") { streamJson(x) }

  private fun streamCreate(s: Session, d: JsonObject) {
    val vs = st.voice[s.uid]?.takeIf { it.s("channel_id") == d.s("channel_id") } ?: return
    val key = vs.s("guild_id")?.let { "guild:$it:${d.s("channel_id")}:${s.uid}" } ?: "call:${d.s("channel_id")}:${s.uid}"
    val x = st.streams.getOrPut(key) { Stream(key, s.uid, Ids.next()) }
    setVoice(s.uid, vs.s("guild_id"), vs.s("channel_id"), obj("self_stream" to true))
    streamTo(s, x)
  }

  private fun streamWatch(s: Session, key: String?) {
    val x = st.streams[key] ?: return
    if (st.voice[s.uid]?.s("channel_id") != x.key.split(':').let { it[it.size - 2] }) return
    x.viewers += s.uid
    streamTo(s, x)
    streamUpdate(x)
  }

  fun streamDelete(uid: String, key: String?) {
    val x = st.streams[key] ?: return
    if (uid != x.owner) {
      if (x.viewers.remove(uid)) { st.toUsers(listOf(uid), "STREAM_DELETE") { obj("stream_key" to x.key, "reason" to "user_requested", "unavailable" to false) }; streamUpdate(x) }
      return
    }
    st.streams.remove(x.key)
    rooms.remove(x.key)?.values?.forEach { it.ws?.close(1000, "Stream ended") }
    st.toUsers(x.viewers + uid, "STREAM_DELETE") { obj("stream_key" to x.key, "reason" to "stream_ended", "unavailable" to false) }
    st.voice[uid]?.takeIf { it.b("self_stream") == true }?.let { setVoice(uid, it.s("guild_id"), it.s("channel_id"), obj("self_stream" to false)) }
  }

  private fun endStreams(uid: String) = st.streams.values.filter { it.owner == uid }.map { it.key }.forEach { streamDelete(uid, it) }

  // voice signalling socket (no media: enough for the client's handshake)
  private fun leaveRoom(uid: String, room: String) {
    val peers = rooms[room] ?: return
    peers.remove(uid)?.ws?.close(1000, "Left the channel")
    peers.values.forEach { it.send(13, obj("user_id" to uid)) }
  }

  /**
   * The session description never changes and nothing carries media: the port is the HTTP port
   * taken from st.base, the ICE credentials are constants, and the fingerprint is the counting
   * pattern 01 to 20 rather than a certificate's hash. A real voice server instead describes a
   * live media endpoint.
   */
  private fun sdp(): String {
    val port = st.base.substringAfterLast(':')
    val fp = (1..32).joinToString(":") { "%02X".format(it) }
    return "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=ice-lite\r\nm=audio $port UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 127.0.0.1\r\n" +
      "a=rtcp:$port\r\na=ice-ufrag:stub\r\na=ice-pwd:stubstubstubstubstubstub\r\na=fingerprint:sha-256 $fp\r\n" +
      "a=candidate:1 1 UDP 2130706431 127.0.0.1 $port typ host\r\na=rtpmap:111 opus/48000/2\r\n"
  }

  private inner class VoiceConn : WebSocketListener() {
    var ws: WebSocket? = null
    var uid: String? = null
    var room: String? = null
    val ssrc = rnd.nextInt(1 shl 30) + 1
    var media: JsonObject? = null   // the last op 12 (SSRCs), replayed to peers who join later

    fun send(op: Int, d: JsonElement) { ws?.send(obj("op" to op, "d" to d).toString()) }
    fun peers() = rooms[room].orEmpty().filterKeys { it != uid }.values

    override fun onOpen(webSocket: WebSocket, response: Response) {
      ws = webSocket
      send(8, obj("heartbeat_interval" to 13_750, "v" to 8))
    }
    override fun onMessage(webSocket: WebSocket, text: String) { synchronized(st) { handle(webSocket, text) } }

    fun handle(webSocket: WebSocket, text: String) {
      val f = runCatching { JSON.parseToJsonElement(text) as JsonObject }.getOrNull() ?: return
      val d = f["d"] as? JsonObject ?: EMPTY
      when (f.i("op")) {
        0 -> {
          val t = voiceTokens[d.s("token")]
          if (t == null || t.first != d.s("user_id")) { webSocket.close(4004, "Authentication failed."); return }
          uid = t.first; room = t.second
          val peers = rooms.getOrPut(t.second) { LinkedHashMap() }
          peers.values.forEach { it.send(11, obj("user_ids" to listOf(t.first))) }
          send(2, obj("ssrc" to ssrc, "ip" to "127.0.0.1", "port" to st.base.substringAfterLast(':').toInt(), "modes" to listOf("aead_aes256_gcm_rtpsize"), "experiments" to NONE))
          if (peers.isNotEmpty()) send(11, obj("user_ids" to peers.keys.toList()))
          peers.values.forEach { p -> p.media?.let { send(12, it) } }
          peers[t.first] = this
        }
        1 -> send(4, obj("audio_codec" to "opus", "video_codec" to "H264", "media_session_id" to randomToken(8),
          "mode" to "webrtc", "sdp" to sdp(), "dave_protocol_version" to 0))
        3 -> send(6, obj("t" to (d["t"] ?: f["d"])))
        5, 12 -> { val m = d + obj("user_id" to uid); if (f.i("op") == 12) media = m; peers().forEach { it.send(f.i("op")!!, m) } }
        else -> {}
      }
    }
    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null); gone() }
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = gone()
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = gone()
    fun gone() {
      synchronized(st) {
        val r = rooms[room] ?: return
        if (r[uid] === this) { r.remove(uid); r.values.forEach { it.send(13, obj("user_id" to uid)) } }
      }
    }
  }
}
