// Part of the stand-in chat server for local runs and tests (not the real service).
// The in-memory records. Most keep their JSON fields in `f`, so patches copy keys straight in.
package lol.dawgcord.stub

import java.util.TreeMap
import kotlinx.serialization.json.*

open class Rec(val id: String) {
  val f = LinkedHashMap<String, JsonElement>()
  operator fun get(k: String): String? = f[k].str()
  operator fun set(k: String, v: Any?) { f[k] = v.js() }
  fun int(k: String): Int? = get(k)?.toDoubleOrNull()?.toInt()
  fun bool(k: String) = get(k) == "true"
  fun obj(k: String) = f[k] as? JsonObject
  open fun json(): JsonObject = JsonObject(linkedMapOf<String, JsonElement>("id" to JsonPrimitive(id)) + f)

  /** Copies the listed keys present in [o]; returns audit-log style changes. */
  fun patch(o: JsonObject, keys: Collection<String>): List<JsonObject> = keys.filter { it in o }.mapNotNull { k ->
    val old = f[k] ?: JsonNull
    val new = o[k]!!
    f[k] = new
    if (old == new) null else obj("key" to k, "old_value" to old, "new_value" to new)
  }
}

class Code(val code: String, var used: Boolean = false)

class User(id: String) : Rec(id) {
  var password = ""
  var email: String? = null
  var totp: String? = null
  var backup = mutableListOf<Code>()
  var disabled = false
  var settings: JsonObject = EMPTY
  var frecency: JsonObject = EMPTY
  val notes = HashMap<String, String>()
  val guildSettings = HashMap<String, JsonObject>()
  val closedDms = HashSet<String>()
  val profile = LinkedHashMap<String, JsonElement>()   // bio, pronouns, banner, accent_color, theme_colors...
  val misc = HashMap<String, JsonElement>()           // widgets, harvest, wishlist, privacy, devices
  val e2ee = E2eeKeys()
  val username get() = this["username"]!!
}

class E2eeKeys {
  var identity: String? = null
  var identityAt: String? = null
  var previous: String? = null
  var privateByDefault = true
  val devices = LinkedHashMap<String, JsonObject>()
  var backup: JsonObject? = null
  var escrow: JsonObject? = null
  val stored = HashMap<String, JsonObject>()
}

class Tok(val token: String, val uid: String, val os: String, val created: Long = now()) {
  val hash = sha256(token.toByteArray()).take(32)
}

class Role(id: String) : Rec(id) {
  val perms get() = this["permissions"]?.toLongOrNull() ?: 0L
  val pos get() = int("position") ?: 0
}

class Member(uid: String) : Rec(uid) {
  val roles = LinkedHashSet<String>()
  val timedOut get() = (parseIso(this["communication_disabled_until"]) ?: 0L) > now()
}

class Ow(val id: String, val type: Int, val allow: Long, val deny: Long) {
  fun json() = obj("id" to id, "type" to type, "allow" to allow.toString(), "deny" to deny.toString())
}

class Guild(id: String) : Rec(id) {
  val roles = LinkedHashMap<String, Role>()
  val members = LinkedHashMap<String, Member>()
  val bans = LinkedHashMap<String, String?>()
  val emojis = LinkedHashMap<String, Rec>()
  val stickers = LinkedHashMap<String, Rec>()
  val events = LinkedHashMap<String, Rec>()
  val rules = LinkedHashMap<String, Rec>()
  val rsvps = HashMap<String, LinkedHashSet<String>>()
  val audit = ArrayList<JsonObject>()
  val ownerId get() = this["owner_id"]!!
  val name get() = this["name"].orEmpty()
  val features get() = (f["features"] as? kotlinx.serialization.json.JsonArray).strs()
}

class Chan(id: String) : Rec(id) {
  val ows = LinkedHashMap<String, Ow>()
  val recips = LinkedHashSet<String>()
  val msgs = TreeMap<Long, Msg>()
  val tmembers = LinkedHashMap<String, Long>()
  var lastPin: String? = null
  var lastSend = HashMap<String, Long>()
  val type get() = int("type") ?: 0
  val guildId get() = this["guild_id"]
  val parentId get() = this["parent_id"]
  val isThread get() = type in 10..12
  val isDm get() = type == 1 || type == 3
  val isVoice get() = type == 2 || type == 13
  val isForum get() = type == 15 || type == 16
  val archived get() = obj("thread_metadata")?.b("archived") == true
  val locked get() = obj("thread_metadata")?.b("locked") == true
}

class Poll(val question: JsonElement, val answers: List<JsonObject>, var expiry: String?, val multi: Boolean, val layout: Int) {
  val votes = LinkedHashMap<Int, LinkedHashSet<String>>()
  var finalized = false
  val closed get() = finalized || (parseIso(expiry) ?: Long.MAX_VALUE) <= now()
}

class Reac(val emoji: JsonObject, val users: LinkedHashSet<String> = LinkedHashSet())

class Msg(id: String, val cid: String, val aid: String) : Rec(id) {
  var mentions = listOf<String>()
  var mentionRoles = listOf<String>()
  val reactions = LinkedHashMap<String, Reac>()
  var poll: Poll? = null
  var threadId: String? = null
  var webhookAuthor: JsonObject? = null
  var pinnedAt: String? = null
  val type get() = int("type") ?: 0
  val content get() = this["content"].orEmpty()
  val time get() = idTime(id)
}

class Rel(var type: Int, var nickname: String? = null, val since: String = iso(), var ignored: Boolean = false)
class Read(var last: String?, var mentions: Int = 0)
class CallState(val msgId: String, val ringing: LinkedHashSet<String> = LinkedHashSet())

/** A guild's application command: its app's bot user answers each run with [answer] of the option values. */
class AppCmd(val bot: User, val guildId: String, val cmd: JsonObject, val answer: (Map<String, String>) -> String)
class Stream(val key: String, val owner: String, val rtcServerId: String, val viewers: LinkedHashSet<String> = LinkedHashSet(), var paused: Boolean = false)
