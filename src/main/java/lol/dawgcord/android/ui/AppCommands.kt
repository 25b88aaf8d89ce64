package lol.dawgcord.android.ui

import kotlinx.serialization.json.JsonObject

/** One application's registered commands. */
data class AppCommands(val appId: String, val name: String, val icon: String?, val commands: List<JsonObject>)
