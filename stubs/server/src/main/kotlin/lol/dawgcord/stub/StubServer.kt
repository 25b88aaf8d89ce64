// Part of the stand-in chat server for local runs and tests (not the real service).
// One loopback port: REST under /api/v9, the gateway and voice websockets, CDN files, uploads and the update feed.
package lol.dawgcord.stub

import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.*
import okhttp3.HttpUrl
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer

/** A custom HTTP answer from a route (status other than 200/204, raw bytes). */
class Resp(val status: Int, val body: JsonElement? = null, val bytes: ByteArray? = null, val type: String = "application/json", val location: String? = null)

class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)

/** The other device of a QR login (StubServer.remoteLogin): the code's [link], and its [token] once the login was approved. */
class RemoteLogin(val link: String, private val read: () -> String?) { val token: String? get() = read() }

/** One REST request as seen by a route handler. */
class Call(val st: State, val req: RecordedRequest, val url: HttpUrl, val params: Map<String, String>, val user: User?) {
  val raw: ByteArray by lazy { req.body.clone().readByteArray() }
  val isMultipart get() = req.getHeader("Content-Type")?.startsWith("multipart/") == true
  val json: JsonElement? by lazy {
    if (isMultipart || raw.isEmpty()) null
    else runCatching { JSON.parseToJsonElement(String(raw)) }.getOrElse { fail(400, 50109, "The request body contains invalid JSON.") }
  }
  val o: JsonObject get() = json as? JsonObject ?: EMPTY
  val me: User get() = user ?: fail(401, 0, "401: Unauthorized")
  val uid: String get() = me.id
  val reason: String? get() = req.getHeader("X-Audit-Log-Reason")?.let { urlDecode(it) }
  val token: String? get() = req.getHeader("Authorization")?.removePrefix("Bearer ")?.removePrefix("Bot ")?.trim()
  fun p(k: String) = params.getValue(k)
  fun q(k: String): String? = url.queryParameter(k)
  fun qi(k: String, def: Int, max: Int = Int.MAX_VALUE) = (q(k)?.toIntOrNull() ?: def).coerceIn(0, max)
  /** A user id path parameter, with @me meaning the caller. */
  fun userParam(k: String) = p(k).let { if (it == "@me") uid else it }

  fun parts(): List<Part> {
    val boundary = req.getHeader("Content-Type")?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() } ?: return emptyList()
    val out = ArrayList<Part>()
    MultipartReader(Buffer().write(raw), boundary).use { r ->
      while (true) {
        val part = r.nextPart() ?: break
        val cd = part.headers["Content-Disposition"].orEmpty()
        fun attr(a: String) = Regex("$a=\"([^\"]*)\"").find(cd)?.groupValues?.get(1)
        out += Part(attr("name").orEmpty(), attr("filename"), part.headers["Content-Type"], part.body.readByteArray())
      }
    }
    return out
  }
}

class Router {
  private class Route(val method: String, val parts: List<String>, val auth: Boolean, val h: Call.() -> Any?) {
    val lits = parts.count { !it.startsWith(":") }
  }
  private val routes = ArrayList<Route>()
  private val sorted by lazy { routes.sortedByDescending { it.lits } }

  /** Registers `"METHOD /path/:param"` (alternatives split by `|`); [auth] false lets the route run without a token. */
  fun on(spec: String, auth: Boolean = true, h: Call.() -> Any?) {
    val (m, p) = spec.split(" ", limit = 2)
    for (mm in m.split("|")) for (pp in p.split("|")) routes += Route(mm, pp.split("/").filter(String::isNotEmpty), auth, h)
  }

  fun handle(st: State, req: RecordedRequest, url: HttpUrl, segs: List<String>): Resp {
    val method = req.method ?: "GET"
    var pathMatched = false
    for (r in sorted) {
      if (r.parts.size != segs.size) continue
      val params = HashMap<String, String>()
      if (!r.parts.indices.all { i -> r.parts[i].let { if (it.startsWith(":")) { params[it.substring(1)] = segs[i]; true } else it == segs[i] } }) continue
      pathMatched = true
      if (r.method != method) continue
      val user = st.auth(req.getHeader("Authorization"))
      if (r.auth && user == null) fail(401, 0, "401: Unauthorized")
      return when (val out = r.h(Call(st, req, url, params, user))) {
        is Resp -> out
        null, Unit -> Resp(204)
        is JsonElement -> Resp(200, out)
        else -> Resp(200, out.js())
      }
    }
    if (pathMatched) fail(405, 0, "405: Method Not Allowed")
    fail(404, 0, "404: Not Found")
  }
}

class StubServer {
  val state = State()
  private var server: MockWebServer? = null
  private val router = Router().also { r -> state.shopAdminRoutes(r); state.userRoutes(r); state.guildRoutes(r); state.messageRoutes(r) }
  private var release: Triple<JsonObject, String, ByteArray>? = null
  val baseUrl: String get() = state.base

  /** Starts on 127.0.0.1 ([port] 0 picks a free one) and returns the base URL `http://127.0.0.1:PORT`. */
  fun start(port: Int = 0): String {
    val s = MockWebServer()
    s.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = handle(request) }
    s.start(InetAddress.getByName("127.0.0.1"), port)
    server = s
    state.base = "http://127.0.0.1:${s.port}"
    if (release == null) publishUpdate(0, "0", "placeholder apk".toByteArray(), "Placeholder release")
    return state.base
  }

  fun shutdown() {
    synchronized(state) { state.gw.closeAll() }
    runCatching { server?.shutdown() }
    server = null
  }

  /** Heartbeat interval sent in HELLO (default 41250 ms). */
  var heartbeatMs: Long
    get() = state.heartbeat
    set(v) { state.heartbeat = v }

  /** Serves a release on the update feed: `/download/android/latest.json` and `/download/android/<apk>`. */
  fun publishUpdate(versionCode: Long, versionName: String, apk: ByteArray, notes: String? = null,
           fileName: String = "dawgcord-$versionName.apk", packageName: String = "lol.dawgcord.android") = synchronized(state) {
    val manifest = obj("packageName" to packageName, "apk" to fileName, "sha256" to sha256(apk), "versionCode" to versionCode,
      "versionName" to versionName, "size" to apk.size, "minSdk" to 26, "certSha256" to NONE, "notes" to notes)
    release = Triple(manifest, fileName, apk)
  }

  /** Creates an account directly (for test setup); returns its token. */
  fun createAccount(username: String, password: String, email: String? = null): String = synchronized(state) {
    state.issueToken(state.createUser(username, password, email))
  }

  /** Gives [guildId] a slash command [name] of the app [appName] (made on first use, with its bot user); [answer]
   *  turns the option values of each run into the bot's reply in the channel. Returns the command id. */
  fun addCommand(guildId: String, appName: String, name: String, description: String, options: JsonArray = NONE,
                 answer: (Map<String, String>) -> String): String = synchronized(state) {
    val bot = state.commands.firstOrNull { it.bot["username"] == appName }?.bot
      ?: state.createUser(appName, randomToken()).also { it["bot"] = true }
    val id = Ids.next()
    state.commands += AppCmd(bot, state.guild(guildId).id, obj("id" to id, "application_id" to bot.id, "version" to id, "type" to 1,
      "name" to name, "description" to description, "options" to options), answer)
    id
  }

  /** Adds a default soundboard sound (its file on the CDN at /soundboard-sounds/{id}); returns its id. */
  fun addSound(name: String, emoji: String?, audio: ByteArray, type: String = "audio/ogg"): String = synchronized(state) {
    val id = Ids.next()
    state.blobs["soundboard-sounds/$id"] = Blob(audio, type)
    state.sounds[id] = obj("sound_id" to id, "name" to name, "volume" to 1.0, "emoji_id" to null, "emoji_name" to emoji, "available" to true)
    id
  }

  /** Puts a GIF into the catalogue behind /gifs/trending and /gifs/search, found by [title] and [category] words; its media
   *  is a plain placeholder image on the CDN at /gifs/{id}. Returns its id. */
  fun addGif(title: String, category: String): String = synchronized(state) {
    val id = Ids.next()
    state.blobs["gifs/$id"] = Blob(png(id.hashCode() and 0xFFFFFF), "image/png")
    state.gifs += obj("id" to id, "title" to title, "category" to category, "width" to 64, "height" to 64)
    id
  }

  /** Adds a standard sticker pack [name] with one sticker per name in [stickers] (each a placeholder image on the CDN at
   *  /stickers/{id}); returns the pack id. */
  fun addStickerPack(name: String, vararg stickers: String): String = synchronized(state) {
    val pack = Ids.next()
    state.stickerPacks[pack] = obj("id" to pack, "name" to name, "description" to "", "stickers" to stickers.map { s ->
      val id = Ids.next()
      state.blobs["stickers/$id"] = Blob(png(id.hashCode() and 0xFFFFFF), "image/png")
      obj("id" to id, "name" to s, "description" to "", "tags" to s, "type" to 1, "format_type" to 1, "pack_id" to pack, "available" to true)
    })
    pack
  }

  /** Adds a server discovery category [name] and files the servers [guildIds] under it; returns its id. */
  fun addDiscoveryCategory(name: String, vararg guildIds: String): Int = synchronized(state) {
    val id = state.discoveryCategories.size + 1
    state.discoveryCategories += obj("id" to id, "name" to name, "is_primary" to true)
    guildIds.forEach { state.guild(it)["primary_category_id"] = id }
    id
  }

  /** Publishes a What's New post; the newest is offered to each user until they read it. Returns its id. */
  fun addNews(title: String, body: String): String = synchronized(state) {
    Ids.next().also { state.news += obj("id" to it, "title" to title, "body" to body) }
  }

  /** Puts a product into the collectibles shop under [category]; [type] 0 avatar decoration, 1 profile effect, 2 nameplate.
   *  Returns its sku id. */
  fun addProduct(category: String, name: String, type: Int = 0, asset: String = "deco_$name"): String = synchronized(state) {
    val sku = Ids.next()
    val cat = state.products.values.firstOrNull { it.s("category_name") == category }?.s("category_sku_id") ?: Ids.next()
    state.products[sku] = obj("sku_id" to sku, "name" to name, "type" to type, "category_sku_id" to cat, "category_name" to category,
      "items" to listOf(obj("type" to type, "sku_id" to sku, "asset" to asset, "label" to name)))
    sku
  }

  /** Records [sku] as bought by the account [username] (test setup: this server sells nothing). */
  fun grantProduct(username: String, sku: String) = synchronized(state) {
    val u = state.byName(username)!!
    u.misc["purchases"] = (state.owned(u) + sku).distinct().js()
  }

  /** Puts a profile badge into this instance's catalogue; returns its id. */
  fun addBadge(description: String, icon: String? = null, hideable: Boolean = true): String = synchronized(state) {
    Ids.next().also { state.badges[it] = obj("id" to it, "description" to description, "icon" to icon, "link" to null, "hideable" to hideable) }
  }

  /** Gives the account [username] the badge [id], shown last on its profile (test setup). */
  fun giveBadge(username: String, id: String) = synchronized(state) {
    val u = state.byName(username)!!
    if (state.heldBadges(u).none { it.s("id") == id }) u.misc["badges"] = JsonArray((u.misc["badges"] as? JsonArray).orEmpty() + obj("id" to id, "hidden" to false))
  }

  /** Puts a game into the catalogue behind /games and /games/autocomplete (test setup); returns its id. */
  fun addGame(name: String): String = synchronized(state) { Ids.next().also { state.games += obj("id" to it, "name" to name, "icon" to null) } }

  /** Makes the account [username] instance staff with [roles] ("admin" reaches every area; test setup). */
  fun makeStaff(username: String, vararg roles: String = arrayOf("admin")) = synchronized(state) {
    state.byName(username)!!.misc["roles"] = roles.toList().js()
  }

  /** Stands in for another device that shows a login QR code: opens a pending login and returns the code's link
   *  (…/ra/<fingerprint>) with that device's side, which gets its token once the app approves the login. */
  fun remoteLogin(): RemoteLogin = synchronized(state) {
    val ra = Rec(randomToken()).also { state.remoteAuth[it.id] = it }
    RemoteLogin("${state.base}/ra/${ra.id}") { synchronized(state) { ra["token"] } }
  }

  private fun handle(r: RecordedRequest): MockResponse {
    do { val old = server?.takeRequest(0, TimeUnit.NANOSECONDS) } while (old != null)
    val url = r.requestUrl ?: return reply(Resp(400, obj("message" to "400: Bad Request", "code" to 0)))
    val segs = url.pathSegments.filter { it.isNotEmpty() }
    if (r.getHeader("Upgrade").equals("websocket", true))
      return MockResponse().withWebSocketUpgrade(if (segs.firstOrNull() == "voice") state.gw.voiceListener() else state.gw.listener())
    val out = try {
      synchronized(state) {
        when {
          segs.size >= 2 && segs[0] == "api" && segs[1].matches(Regex("v\\d+")) -> router.handle(state, r, url, segs.drop(2))
          segs.firstOrNull() == "download" -> update(r, url, segs)
          segs.firstOrNull() == "upload" && segs.size == 2 -> upload(r, segs[1])
          segs.size == 3 && segs[0] == "connections" && segs[2] == "authorize" -> signIn(url)
          else -> cdn(segs)
        }
      }
    } catch (e: ApiError) {
      Resp(e.status, e.json())
    } catch (e: Exception) {
      e.printStackTrace()
      Resp(500, obj("message" to "500: Internal Server Error", "code" to 0))
    }
    return reply(out)
  }

  private fun reply(r: Resp): MockResponse {
    val m = MockResponse().setResponseCode(r.status)
    r.location?.let { m.setHeader("Location", it) }
    when {
      r.bytes != null -> m.setHeader("Content-Type", r.type).setBody(Buffer().write(r.bytes))
      r.body != null -> m.setHeader("Content-Type", "application/json").setBody(r.body.toString())
    }
    return m
  }

  private fun notFound(): Nothing = fail(404, 0, "404: Not Found")

  private fun cdn(segs: List<String>): Resp {
    if (segs.size == 3 && segs[0] == "embed" && segs[1] == "avatars") {
      val n = segs[2].substringBefore('.').toIntOrNull() ?: notFound()
      return Resp(200, bytes = png(listOf(0x5865F2, 0x757E8A, 0x3BA55C, 0xFAA61A, 0xED4245, 0xEB459F)[Math.floorMod(n, 6)]), type = "image/png")
    }
    val full = segs.joinToString("/")
    val b = state.blobs[full] ?: state.blobs[full.substringBeforeLast('.')] ?: notFound()
    return Resp(200, bytes = b.bytes, type = b.type)
  }

  /** Stands in for an outside service's sign-in page (the url from GET /connections/{type}/authorize): it signs in at once
   *  and sends the browser back to the app's callback with a code. */
  private fun signIn(url: HttpUrl): Resp {
    val st = url.queryParameter("state")
    val (_, type, code) = state.oauth[st] ?: notFound()
    return Resp(302, location = "${state.base}/connections/$type?code=$code&state=$st")
  }

  /** Target of the `upload_url` handed out by POST /channels/{c}/attachments. */
  private fun upload(r: RecordedRequest, key: String): Resp {
    if (r.method != "PUT" || key !in state.uploads) notFound()
    state.uploads[key] = Blob(r.body.clone().readByteArray(), r.getHeader("Content-Type") ?: mimeOf(key))
    return Resp(204)
  }

  private fun update(r: RecordedRequest, url: HttpUrl, segs: List<String>): Resp {
    if (segs.size != 3 || segs[1] != "android") notFound()
    val rel = release
    return when {
      rel == null -> notFound()
      segs[2] == "latest.json" -> Resp(200, bytes = rel.first.toString().toByteArray(), type = "application/json")
      segs[2] == rel.second -> Resp(200, bytes = rel.third, type = "application/vnd.android.package-archive")
      else -> notFound()
    }
  }
}

fun main(args: Array<String>) {
  val s = StubServer()
  println(s.start(args.firstOrNull()?.toIntOrNull() ?: 0))
  System.out.flush()
  Thread.currentThread().join()
}
