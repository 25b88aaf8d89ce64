package lol.dawgcord.android.data

import java.io.IOException
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/** A failed API call.
 *
 *  - [message] is the human string shown to the user.
 *  - [apiCode] is the API error code; `null` when the response carried none.
 *  - [body] keeps the full raw JSON body so callers can surface field-level errors (`captcha_key`,
 *    `errors.<field>._errors`, etc.) without re-fetching.
 *
 * The HTTP [status] is exposed alongside. */
class ApiException(
    val status: Int,
    message: String,
    val apiMessage: String? = null,
    val apiCode: Int? = null,
    val body: JsonObject? = null,
) : IOException(message) {
    /** True if the body carries a `captcha_key` or `captcha_sitekey`. */
    val needsCaptcha: Boolean
        get() {
            // Only key presence is checked, so a key sent with a JSON null value still counts as
            // needing a captcha.
            val key = body?.get("captcha_key")
            val site = body?.get("captcha_sitekey")
            return key != null || site != null
        }

    /** Field-level error messages from the body's `errors` tree, keyed by dotted field path. */
    val fieldErrors: Map<String, String>
        get() {
            /** Recursive walker for `errors.<field>._errors[0].message`. */
            fun walkFieldErrors(
                out: LinkedHashMap<String, String>,
                path: String,
                node: JsonElement?,
            ) {
                // Arrays, primitives and nulls end this branch, so a missing or malformed errors
                // tree yields an empty map.
                val obj = node as? JsonObject ?: return
                val errs = obj["_errors"] as? JsonArray
                if (errs != null) {
                    // Only the first message per field is kept; any later entries in _errors are
                    // dropped.
                    val first = errs.firstOrNull() as? JsonObject
                    val msg = first?.str("message")
                    if (msg != null) out[path] = msg
                }
                for ((k, v) in obj) {
                    if (k == "_errors") continue
                    // Nested keys join with dots, e.g. {"user":{"email":{"_errors":[...]}}} gives
                    // "user.email".
                    val nextPath = if (path.isEmpty()) k else "$path.$k"
                    walkFieldErrors(out, nextPath, v)
                }
            }

            // LinkedHashMap keeps fields in the order they appear in the body.
            val out = LinkedHashMap<String, String>()
            walkFieldErrors(out, "", body?.get("errors"))
            return out
        }
}
