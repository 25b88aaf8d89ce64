/*
 * Equips a product and shows a toast with the result, falling back to a generic message when the
 * error has none; afterwards it clears busy, then dismisses.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

import kotlinx.serialization.json.JsonObject

import lol.dawgcord.android.i18n.t

internal suspend fun equipProduct(
    onDismiss: () -> Unit,
    model: AppViewModel,
    prod: JsonObject,
    busy: MutableState<Boolean>,
) {
    runCatching { equip(model, prod) }
        .onSuccess { model.setToast(t("Equipped")) }
        .onFailure { model.setToast(it.message ?: t("Something went wrong")) }
    busy.value = false; onDismiss()
}
