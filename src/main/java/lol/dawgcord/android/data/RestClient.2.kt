package lol.dawgcord.android.data

import android.os.Build
import java.io.IOException
import java.net.URLEncoder
import java.util.Base64
import java.util.Locale
import kotlin.jvm.Volatile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.put
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class RestClient(private val http: OkHttpClient) : E2eeApi {
    companion object {
        const val CLIENT_VERSION = "3.0.0"
        /** Largest download accepted, in bytes (100 MiB). */
        const val MAX_DOWNLOAD = 104857600L
        const val USER_AGENT = "DawgcordAndroid/$CLIENT_VERSION"
        /** Page size for paged requests. */
        const val PAGE_SIZE = 50
    }

    /**
     * Volatile so a token set on one thread is seen by calls running on IO threads.
     */
    @Volatile
    var token: String? = null

    /** Locale tag. */
    @Volatile
    var locale: String = "en-US"

    /** Endpoints of the current Instance. */
    private val endpoints: Endpoints = Instance.endpoints

    private val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    private val jsonType = "application/json".toMediaType()

    /** Client description, sent as Base64-encoded JSON. */
    private val superProperties: String by lazy {
        val props = buildJsonObject {
            put("os", "Android")
            put("browser", "Discord Android")
            put("device", Build.MODEL ?: "Android")
            put("system_locale", Locale.getDefault().toLanguageTag())
            put("client_version", CLIENT_VERSION)
            put("os_version", Build.VERSION.RELEASE ?: "")
        }
        // Built once on first use, so a later change to the default locale is not reflected.
        Base64.getEncoder().encodeToString(props.toString().toByteArray(Charsets.UTF_8))
    }

    private suspend fun call(method: String, path: String, body: RequestBody? = null, auth: Boolean = true, headers: Map<String, String> = emptyMap()): JsonElement = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(endpoints.api + path)
            .header("User-Agent", USER_AGENT)
            .header("X-Super-Properties", superProperties)
            .header("Accept-Language", locale)
            .apply {
                // With no token set, or with auth false, no Authorization header is sent.
                if (auth) token?.let { header("Authorization", it) }
                headers.forEach { (name, value) -> header(name, value) }
            }
            // OkHttp rejects a missing body on methods that require one
            .method(method, body ?: if (method == "GET" || method == "DELETE") null else "".toRequestBody(jsonType))
            .build()
        // execute() blocks, which is why call runs on Dispatchers.IO. use closes the response even
        // when parsing throws.
        http.newCall(request).execute().use { response ->
            val text = response.body?.string().orEmpty()
            // A blank or unparseable body becomes JsonNull, so a failed call with such a body gets
            // only the status code in its message.
            val parsed = if (text.isBlank()) JsonNull else runCatching { json.parseToJsonElement(text) }.getOrDefault(JsonNull)
            // Any non-2xx status throws. Only an object body is passed on for message extraction;
            // arrays and primitives count as no body.
            if (!response.isSuccessful) throw IOException(errorMessage(response.code, parsed as? JsonObject))
            parsed
        }
    }

    /**
     * Whether a URL points at this Instance over HTTPS.
     */
    fun isInstanceUrl(url: String): Boolean {
        val u = url.toHttpUrlOrNull() ?: return false
        // The leading dot is required, so "evilchatapp.example" is rejected while
        // "cdn.chatapp.example" passes.
        return u.isHttps && (u.host == "chatapp.example" || u.host.endsWith(".chatapp.example"))
    }

    private fun jsonBody(o: JsonElement): RequestBody = o.toString().toRequestBody(jsonType)

    override suspend fun get(path: String): JsonElement = call("GET", path)

    override suspend fun post(path: String, body: JsonElement?): JsonElement = call("POST", path, body?.let(::jsonBody))
    override suspend fun put(path: String, body: JsonElement?): JsonElement = call("PUT", path, body?.let(::jsonBody))
    override suspend fun patch(path: String, body: JsonElement): JsonElement = call("PATCH", path, jsonBody(body))

    suspend fun delete(path: String, reason: String? = null): JsonElement {
        val headers = reason?.takeIf { it.isNotBlank() }?.let {
            // Header values must stay ASCII, hence URL-encoding. Form encoding turns spaces into
            // "+". A blank reason sends no header.
            mapOf("X-Audit-Log-Reason" to URLEncoder.encode(it, "UTF-8"))
        } ?: emptyMap()
        return call("DELETE", path, headers = headers)
    }

    /**
     * Any non-object response, such as an empty body, becomes an empty object, so callers see
     * missing fields rather than a cast failure.
     */
    private suspend fun obj(method: String, path: String, body: JsonElement? = null, auth: Boolean = true): JsonObject = call(method, path, body?.let(::jsonBody), auth) as? JsonObject ?: JsonObject(emptyMap())

    /**
     * A response that is not an array yields an empty list.
     */
    private suspend fun list(path: String): List<JsonObject> = (call("GET", path) as? JsonArray)?.objects() ?: emptyList()

    /**
     * Readable error for a failed call. A captcha challenge becomes a prompt,
     * not a raw blob.
     */
    fun errorMessage(code: Int, o: JsonObject?): String {
        if (o == null) return "Server error ($code)"
        // The captcha check comes before the 429 check, so a rate-limited reply that also asks for
        // a captcha prompts for verification.
        if (o["captcha_key"] != null || o["captcha_sitekey"] != null) {
            return "Please complete the verification."
        }
        if (code == 429) {
            val s = (o["retry_after"] as? JsonPrimitive)?.doubleOrNull
            // For example, retry_after 0.347 gives "0.3". The default locale is used, so some
            // locales print "0,3".
            val wait = s?.let { "%.1f".format(it) } ?: "a few"
            return "Slow down! Try again in $wait seconds."
        }
        errorMessageFirstNested(o["errors"])?.let { return it }
        return str(o, "message") ?: "Request failed ($code)"
    }

    /**
     * Depth-first: this level's first _errors message wins before any nested field is searched.
     * Fields are visited in the order the object holds them.
     */
    private fun errorMessageFirstNested(e: JsonElement?): String? {
        val o = e as? JsonObject ?: return null
        (o["_errors"] as? JsonArray)?.firstOrNull()?.let { node ->
            (node as? JsonObject)?.let { str(it, "message") }?.let { return it }
        }
        for (v in o.values) {
            errorMessageFirstNested(v)?.let { return it }
        }
        return null
    }

    /**
     * Logs in. `NeedsMfa` carries the ticket to feed back into [mfa] together
     * with the second factors the server reports; `totp` is offered unless the
     * server says otherwise.
     */
    suspend fun login(login: String, password: String, captchaKey: String? = null): LoginResult {
        val body = buildJsonObject {
            put("login", login)
            put("password", password)
            put("undelete", false)
            captchaKey?.let { put("captcha_key", it) }
        }
        val o = obj("POST", "/auth/login", body, auth = false)
        str(o, "token")?.let { return LoginResult.Success(it) }
        // With neither token nor ticket, the server message is used if present.
        val ticket = str(o, "ticket") ?: throw IOException(str(o, "message") ?: "Login failed")
        val methods = buildList {
            if (bool(o, "totp") != false) add("totp")
            if (bool(o, "backup") == true) add("backup")
            if (bool(o, "sms") == true) add("sms")
        }
        return LoginResult.NeedsMfa(ticket, methods)
    }

    /** Completes a two-factor login. `method` picks the second factor (totp, backup or sms). */
    suspend fun mfa(code: String, ticket: String, method: String = "totp"): String {
        val o = obj(
            "POST",
            "/auth/mfa/$method",
            buildJsonObject { put("code", code); put("ticket", ticket) },
            auth = false,
        )
        return str(o, "token") ?: throw IOException("Invalid two-factor code")
    }

    /** Captcha config for this Instance; empty when the call fails. */
    suspend fun captchaConfig(): JsonObject = runCatching { obj("GET", "/auth/captcha", auth = false) }.getOrDefault(JsonObject(emptyMap()))

}
