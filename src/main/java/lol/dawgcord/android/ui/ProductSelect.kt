/*
 * Click handler that stores its fixed product in the shared selection state when invoked,
 * replacing any earlier selection.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

import kotlinx.serialization.json.JsonObject

internal class ProductSelect(
    private val prod: JsonObject,
    private val selected: MutableState<JsonObject?>,
) : () -> Unit {
    override fun invoke() {
        selected.value = prod
    }
}
