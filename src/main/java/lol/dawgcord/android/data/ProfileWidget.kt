package lol.dawgcord.android.data

import kotlinx.serialization.json.JsonObject

/** Profile widget: its type, its games list and the raw JSON body. */
data class ProfileWidget(val type: String, val games: List<WidgetGame>, val raw: JsonObject)
