package lol.dawgcord.android.data

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray

/** Accounts signed in on this device, with their tokens, for switching without a new login. */
class AccountStore(context: Context) {
    data class Account(
        val userId: String,
        val token: String,
        val username: String,
        val globalName: String? = null,
        val avatar: String? = null,
    )

    private val prefs = context.applicationContext.getSharedPreferences("accounts", Context.MODE_PRIVATE)

    /** In the order they were first saved. */
    fun all(): List<Account> {
        val raw = prefs.getString("list", null) ?: return emptyList()
        return (Json.parseToJsonElement(raw) as JsonArray).objects().mapNotNull { o ->
            Account(o.str("user_id") ?: return@mapNotNull null, o.str("token") ?: return@mapNotNull null,
                o.str("username") ?: "", o.str("global_name"), o.str("avatar"))
        }
    }

    /** Adds the account, or refreshes the saved one with the same user id in place. */
    fun save(account: Account) {
        val list = all()
        write(if (list.any { it.userId == account.userId }) list.map { if (it.userId == account.userId) account else it } else list + account)
    }

    fun forget(userId: String) = write(all().filter { it.userId != userId })

    private fun write(list: List<Account>) {
        val arr = JsonArray(list.map {
            jsonOf("user_id" to it.userId, "token" to it.token, "username" to it.username, "global_name" to it.globalName, "avatar" to it.avatar)
        })
        prefs.edit().putString("list", arr.toString()).apply()
    }
}
