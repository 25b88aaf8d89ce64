/*
 * Each private function here assigns its argument to a Compose MutableState's value, so
 * composables that read that state recompose; the functions differ only in the state type they
 * accept.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Sticker

// Small state setters that the grid composables use to write their values.

private fun gifGridSetList(state: MutableState<List<JsonObject>>, list: List<JsonObject>) {
    state.value = list
}

/**
 * Passing null is allowed and clears the stored object.
 */
private fun gifGridSetJsonObject(state: MutableState<JsonObject?>, jsonObject: JsonObject?) {
    state.value = jsonObject
}

private fun gifGridSetString(state: MutableState<String>, s: String) {
    state.value = s
}

private fun gifGridSetQuery(state: MutableState<String>, s: String) {
    state.value = s
}

/**
 * The whole list of pairs is replaced at once, not edited in place.
 */
private fun stickerGridSetPairs(
    state: MutableState<List<Pair<String, List<Sticker>>>>,
    list: List<Pair<String, List<Sticker>>>,
) {
    state.value = list
}

private fun stickerGridSetQuery(state: MutableState<String>, s: String) {
    state.value = s
}
