package lol.dawgcord.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Low-level request. The token is only sent when auth is set and the URL belongs to the instance. */
internal suspend fun RestClient.call(
    path: String,
    auth: Boolean,
    headers: Map<String, String>,
    method: String,
    body: RequestBody?,
): JsonElement = withContext(Dispatchers.IO) {
    val url = if (path.startsWith("http")) path else endpoints.api.trimEnd('/') + path
    val req = Request.Builder()
        .url(url)
        .header("User-Agent", "DawgcordAndroid/3.0.0")
        .header("X-Super-Properties", superProperties)
        .header("X-Discord-Locale", locale)
        .header("Accept", "application/json")
    // The token goes only to instance URLs, so an absolute URL to another host never receives it.
    if (auth && isInstanceUrl(url)) token?.let { req.header("Authorization", it) }
    // Caller headers are applied last, so they replace defaults of the same name.
    headers.forEach { (k, v) -> req.header(k, v) }
    val needsBody = method == "POST" || method == "PUT" || method == "PATCH"
    // OkHttp rejects POST, PUT and PATCH without a body, so an empty one is supplied.
    req.method(method, body ?: if (needsBody) ByteArray(0).toRequestBody(null) else null)

    http.newCall(req.build()).execute().use { response ->
        val text = response.body?.string().orEmpty()
        // Blank or unparseable text yields null instead of throwing, so error statuses still reach
        // ApiException.
        val parsed: JsonElement? = if (text.isBlank()) null
        else runCatching { json.parseToJsonElement(text) }.getOrNull()

        if (!response.isSuccessful) {
            val obj = parsed as? JsonObject
            throw ApiException(
                response.code,
                errorMessage(response.code, obj),
                obj?.str("message"),
                obj?.int("code"),
                obj,
            )
        }
        parsed ?: JsonNull
    }
}
