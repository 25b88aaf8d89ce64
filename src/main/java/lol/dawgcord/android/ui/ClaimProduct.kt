/*
 * Claims a collectible by SKU through the REST client, then shows a toast for either outcome,
 * using a fallback message when the error has none.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState

import lol.dawgcord.android.i18n.t

internal suspend fun claimProduct(
    model: AppViewModel,
    sku: String,
    busy: MutableState<Boolean>,
) {
    runCatching { model.rest.claimCollectible(sku) }
        .onSuccess {
            // On success the SKU is added to the cached owned set, and owned collectibles are
            // reloaded with true passed as the second argument.
            ShopCache.owned = ShopCache.owned + sku
            model.setToast(t("Added to your collection"))
            OwnedCollectibles.load(model, true)
        }
        .onFailure { model.setToast(it.message ?: t("Something went wrong")) }
    // Runs after both success and failure, so the caller's busy flag is cleared once the claim
    // attempt ends.
    busy.value = false
}
