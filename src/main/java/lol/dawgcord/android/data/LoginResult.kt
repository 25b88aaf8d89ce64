package lol.dawgcord.android.data

/** Outcome of [RestClient.login]: a session token, or a ticket for the second factor. */
sealed class LoginResult {
    data class Success(val token: String) : LoginResult()
    data class NeedsMfa(val ticket: String, val methods: List<String>) : LoginResult()
}
