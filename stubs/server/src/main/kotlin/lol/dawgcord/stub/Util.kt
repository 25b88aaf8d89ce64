// Part of the stand-in chat server for local runs and tests (not the real service).
// JSON helpers, API errors, ids, times, TOTP and small byte helpers.
package lol.dawgcord.stub

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.json.*

val JSON = Json { ignoreUnknownKeys = true; isLenient = true }
val EMPTY = JsonObject(emptyMap())
val NONE = JsonArray(emptyList())
val rnd = SecureRandom()

fun JsonElement?.str(): String? = (this as? JsonPrimitive)?.takeUnless { it is JsonNull }?.content
fun JsonObject.s(k: String): String? = this[k].str()
fun JsonObject.i(k: String): Int? = s(k)?.toDoubleOrNull()?.toInt()
fun JsonObject.l(k: String): Long? = s(k)?.toLongOrNull()
fun JsonObject.b(k: String): Boolean? = (this[k] as? JsonPrimitive)?.booleanOrNull
fun JsonObject.o(k: String): JsonObject? = this[k] as? JsonObject
fun JsonObject.a(k: String): JsonArray? = this[k] as? JsonArray
fun JsonArray?.strs(): List<String> = this?.mapNotNull { it.str() }.orEmpty()
fun ks(s: String) = s.split(' ')
fun JsonArray?.objs(): List<JsonObject> = this?.filterIsInstance<JsonObject>().orEmpty()

/** Turns plain Kotlin values (maps, lists, strings, numbers, booleans, nulls) into JSON. */
fun Any?.js(): JsonElement = when (this) {
  null, Unit -> JsonNull
  is JsonElement -> this
  is String -> JsonPrimitive(this)
  is Number -> JsonPrimitive(this)
  is Boolean -> JsonPrimitive(this)
  is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.js() })
  is Iterable<*> -> JsonArray(map { it.js() })
  is Sequence<*> -> JsonArray(map { it.js() }.toList())
  else -> JsonPrimitive(toString())
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject(linkedMapOf(*p).mapValues { it.value.js() })
operator fun JsonObject.plus(o: JsonObject): JsonObject = JsonObject(LinkedHashMap(this).apply { putAll(o) })

/** An error answered as {message, code, errors?, ...extra} with the given HTTP status. */
class ApiError(val status: Int, val code: Int, message: String, val extra: JsonObject = EMPTY) : RuntimeException(message) {
  fun json() = obj("message" to message, "code" to code) + extra
}

fun fail(status: Int, code: Int, msg: String, extra: JsonObject = EMPTY): Nothing = throw ApiError(status, code, msg, extra)
fun unknown(what: String, code: Int): Nothing = fail(404, code, "Unknown $what")
fun denied(): Nothing = fail(403, 50013, "Missing Permissions")
fun noAccess(): Nothing = fail(403, 50001, "Missing Access")

/** Form validation error on a (dotted) field path, in the nested `errors` shape. */
fun bad(field: String, msg: String, code: String = "BASE_TYPE_INVALID"): Nothing {
  var node: JsonElement = obj("_errors" to listOf(obj("code" to code, "message" to msg)))
  for (k in field.split('.').reversed()) node = obj(k to node)
  fail(400, 50035, "Invalid Form Body", obj("errors" to node))
}

fun req(field: String): Nothing = bad(field, "This field is required", "BASE_TYPE_REQUIRED")

fun checkLen(field: String, v: String?, min: Int, max: Int, required: Boolean = true) {
  if (v == null) { if (required) req(field); return }
  if (v.length !in min..max) bad(field, "Must be between $min and $max in length.", "BASE_TYPE_BAD_LENGTH")
}

const val EPOCH = 1420070400000L

object Ids {
  private var last = 0L
  @Synchronized fun next(): String {
    // Ids here hold only the millisecond count above bit 22, and the low 22 bits stay zero unless
    // two ids fall in the same millisecond; then the id becomes the last one plus one. Ids from
    // the real service also fill those low bits with worker, process and counter fields. `idTime`
    // and `idCmp` still work on these ids, because they read only the high bits or the whole
    // value.
    var v = (System.currentTimeMillis() - EPOCH) shl 22
    if (v <= last) v = last + 1
    last = v
    return v.toString()
  }
}

fun now() = System.currentTimeMillis()
fun iso(ms: Long = now()): String = DateTimeFormatter.ISO_OFFSET_DATE_TIME.format(Instant.ofEpochMilli(ms).atOffset(ZoneOffset.UTC))
fun parseIso(s: String?): Long? = s?.let { runCatching { OffsetDateTime.parse(it).toInstant().toEpochMilli() }.getOrNull() }
fun idTime(id: String): Long = (id.toLong() shr 22) + EPOCH
fun idCmp(a: String, b: String) = a.toLong().compareTo(b.toLong())
fun randomToken(n: Int = 24): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(n).also(rnd::nextBytes))
fun randomCode(n: Int = 8): String = (1..n).map { "abcdefghijkmnopqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789"[rnd.nextInt(57)] }.joinToString("")
fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
fun sha256(b: ByteArray) = hex(MessageDigest.getInstance("SHA-256").digest(b))
fun urlDecode(s: String): String = URLDecoder.decode(s, "UTF-8")

class Blob(val bytes: ByteArray, val type: String)

/** Decodes `data:<mime>;base64,<data>`; null when the text is not a data URI. */
fun dataUri(s: String?): Blob? {
  if (s == null || !s.startsWith("data:")) return null
  val comma = s.indexOf(',').takeIf { it > 0 } ?: return null
  val meta = s.substring(5, comma)
  val data = s.substring(comma + 1)
  val bytes = if (meta.endsWith(";base64")) runCatching { Base64.getMimeDecoder().decode(data) }.getOrNull() ?: return null
    else urlDecode(data).toByteArray()
  return Blob(bytes, meta.substringBefore(';').ifEmpty { "application/octet-stream" })
}

fun mimeOf(name: String): String = when (name.substringAfterLast('.', "").lowercase()) {
  "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "gif" -> "image/gif"; "webp" -> "image/webp"
  "mp4" -> "video/mp4"; "webm" -> "video/webm"; "mov" -> "video/quicktime"; "mp3" -> "audio/mpeg"
  "ogg" -> "audio/ogg"; "opus" -> "audio/opus"; "wav" -> "audio/wav"; "m4a" -> "audio/mp4"
  "txt" -> "text/plain"; "json" -> "application/json"; "pdf" -> "application/pdf"
  "apk" -> "application/vnd.android.package-archive"; else -> "application/octet-stream"
}

/** Width and height of a PNG or GIF image from its header; null for other data. */
fun imageSize(b: ByteArray): Pair<Int, Int>? = when {
  b.size >= 24 && b[1] == 'P'.code.toByte() && b[2] == 'N'.code.toByte() ->
    ByteBuffer.wrap(b, 16, 8).let { it.int to it.int }
  b.size >= 10 && b[0] == 'G'.code.toByte() && b[1] == 'I'.code.toByte() ->
    ((b[6].toInt() and 255) or ((b[7].toInt() and 255) shl 8)) to ((b[8].toInt() and 255) or ((b[9].toInt() and 255) shl 8))
  else -> null
}

/** A solid-colour square PNG, used for the default avatars. */
fun png(rgb: Int, n: Int = 64): ByteArray {
  val out = ByteArrayOutputStream()
  val d = DataOutputStream(out)
  fun chunk(type: String, data: ByteArray) {
    val td = type.toByteArray() + data
    d.writeInt(data.size); d.write(td); d.writeInt(CRC32().apply { update(td) }.value.toInt())
  }
  d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
  chunk("IHDR", ByteBuffer.allocate(13).putInt(n).putInt(n).put(8).put(2).put(0).put(0).put(0).array())
  val row = ByteArray(1 + 3 * n).also { for (x in 0 until n) { it[1 + 3 * x] = (rgb shr 16).toByte(); it[2 + 3 * x] = (rgb shr 8).toByte(); it[3 + 3 * x] = rgb.toByte() } }
  val raw = ByteArrayOutputStream().also { b -> DeflaterOutputStream(b).use { z -> repeat(n) { z.write(row) } } }.toByteArray()
  chunk("IDAT", raw); chunk("IEND", ByteArray(0))
  return out.toByteArray()
}

/** RFC 6238 time-based one-time codes (HMAC-SHA1, 30 s steps, 6 digits) over a base32 secret. */
object Totp {
  private const val B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
  fun decode(s: String): ByteArray {
    var buf = 0; var bits = 0
    val out = ByteArrayOutputStream()
    for (ch in s.uppercase()) {
      val v = B32.indexOf(ch).takeIf { it >= 0 } ?: continue
      buf = (buf shl 5) or v; bits += 5
      if (bits >= 8) { out.write((buf shr (bits - 8)) and 255); bits -= 8 }
    }
    return out.toByteArray()
  }
  fun code(secret: String, step: Long): String {
    val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(decode(secret), "HmacSHA1")) }
    val h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array())
    val o = h[19].toInt() and 15
    val v = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 255) shl 16) or ((h[o + 2].toInt() and 255) shl 8) or (h[o + 3].toInt() and 255)
    return "%06d".format(v % 1_000_000)
  }
  fun check(secret: String, code: String, at: Long = now()): Boolean {
    val c = code.filter(Char::isDigit)
    return c.length == 6 && decode(secret).isNotEmpty() && (-1..1).any { code(secret, at / 30_000 + it) == c }
  }
}
