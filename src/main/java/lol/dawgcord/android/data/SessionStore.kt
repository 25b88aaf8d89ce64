package lol.dawgcord.android.data

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive

/**
 * The signed-in session and the device-local settings, in SharedPreferences so that background
 * workers and receivers read the same values as the app. Its [KeyValueStore] side keeps E2EE keys
 * in a file of their own.
 */
class SessionStore(context: Context) : KeyValueStore {
    private val app = context.applicationContext
    private val prefs = app.getSharedPreferences("session", Context.MODE_PRIVATE)
    private val keys = app.getSharedPreferences("e2ee_keys", Context.MODE_PRIVATE)

    /** Saved accounts for the account switcher. */
    val accounts: AccountStore by lazy { AccountStore(app) }

    var token: String?
        get() = prefs.getString("token", null)
        set(value) = putString("token", value)

    fun bool(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)
    fun putBool(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()
    fun float_(key: String, default: Float): Float = prefs.getFloat(key, default)
    fun putFloat(key: String, value: Float) = prefs.edit().putFloat(key, value).apply()
    fun string(key: String, default: String?): String? = prefs.getString(key, default)

    /** A null value removes the key. */
    fun putString(key: String, value: String?) =
        prefs.edit().apply { if (value == null) remove(key) else putString(key, value) }.apply()

    /** Kept as a JSON array, so order and duplicates survive. */
    fun stringList(key: String): List<String> = string(key, null)
        ?.let { runCatching { (Json.parseToJsonElement(it) as JsonArray).strings() }.getOrNull() }.orEmpty()

    fun putStringList(key: String, value: List<String>) = putString(key, JsonArray(value.map(::JsonPrimitive)).toString())

    override fun read(name: String): String? = keys.getString(name, null)
    override fun write(name: String, value: String) = keys.edit().putString(name, value).apply()
    override fun delete(name: String) = keys.edit().remove(name).apply()
}
