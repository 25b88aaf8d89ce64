package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

// Lenient readers for API objects: a missing key, a JSON null or a value of another kind gives null.
// Each comes as an extension (`o.str("id")`) and in call form (`str(o, "id")`, null-safe on `o`);
// the call forms carry a JVM name of their own, as both compile to the same signature.

private fun JsonObject.prim(key: String): JsonPrimitive? = (this[key] as? JsonPrimitive)?.takeUnless { it is JsonNull }

/** Text of a string or number field. */
fun JsonObject.str(key: String): String? = prim(key)?.content
fun JsonObject.obj(key: String): JsonObject? = this[key] as? JsonObject
fun JsonObject.arr(key: String): JsonArray? = this[key] as? JsonArray
fun JsonObject.int(key: String): Int? = prim(key)?.intOrNull
/** Like [int], but also takes a fractional number (truncated). */
fun JsonObject.int_(key: String): Int? = int(key) ?: double(key)?.toInt()
fun JsonObject.long(key: String): Long? = prim(key)?.longOrNull
fun JsonObject.long_(key: String): Long? = long(key) ?: double(key)?.toLong()
fun JsonObject.bool(key: String): Boolean? = prim(key)?.booleanOrNull
fun JsonObject.double(key: String): Double? = prim(key)?.doubleOrNull
/** A bitfield sent as a number or as a decimal string (permissions); 0 when absent or unreadable. */
fun JsonObject.bits(key: String): Long = str(key)?.toLongOrNull() ?: 0L

@JvmName("strOf") fun str(o: JsonObject?, key: String): String? = o?.str(key)
@JvmName("objOf") fun obj(o: JsonObject?, key: String): JsonObject? = o?.obj(key)
@JvmName("arrOf") fun arr(o: JsonObject?, key: String): JsonArray? = o?.arr(key)
@JvmName("intOf") fun int(o: JsonObject?, key: String): Int? = o?.int(key)
@JvmName("int_Of") fun int_(o: JsonObject?, key: String): Int? = o?.int_(key)
@JvmName("boolOf") fun bool(o: JsonObject?, key: String): Boolean? = o?.bool(key)
fun double_(o: JsonObject?, key: String): Double? = o?.double(key)
@JvmName("bitsOf") fun bits(o: JsonObject?, key: String): Long = o?.bits(key) ?: 0L

/** The object elements of an array; other elements are skipped. */
fun JsonArray.objects(): List<JsonObject> = filterIsInstance<JsonObject>()
/** The string (or number) elements of an array as text; nulls, objects and arrays are skipped. */
fun JsonArray.strings(): List<String> = mapNotNull { (it as? JsonPrimitive)?.takeUnless { p -> p is JsonNull }?.content }
/** The integer elements of an array; other elements are skipped. */
fun JsonArray.ints(): List<Int> = mapNotNull { (it as? JsonPrimitive)?.intOrNull }
@JvmName("objectsOf") fun objects(a: JsonArray): List<JsonObject> = a.objects()
@JvmName("stringsOf") fun strings(a: JsonArray): List<String> = a.strings()

/** Same as [jsonOf]. */
fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JsonObject = jsonOf(*pairs)
