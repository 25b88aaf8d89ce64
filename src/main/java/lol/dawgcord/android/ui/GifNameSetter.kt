/*
 * Copies a JSON object's name into a shared query state when invoked, or an empty string when str
 * finds none.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.str

private class GifNameSetter(
    private val c: JsonObject,
    private val query: MutableState<String>,
) : () -> Unit {
    override fun invoke() { query.value = str(c, "name") ?: "" }
}
