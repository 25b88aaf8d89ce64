package lol.dawgcord.android.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str

/** Process-scoped cache for the shop catalogue + owned SKUs. */
object ShopCache {
    /** The shop catalogue, or null until it has been set. */
    var shop: JsonObject? = null

    /** sku_ids the user owns. */
    var owned: Set<String> by mutableStateOf(emptySet())

    /** True if the user owns [prod]. Instead of relying on a field on the product:
     *  - a product counts as owned once its own `sku_id` is owned;
     *  - a BUNDLE (type 1000) counts as owned once the user owns every one of its included
     *    products (and it includes at least one);
     *  - a DYNAMIC COLLECTION (type 3000) counts as owned once the user owns ANY of its variants
     *    ([prod].variants[].sku_id). */
    fun owns(prod: JsonObject): Boolean {
        // Without its own sku_id a product is never owned, even a bundle or collection.
        val sku = str(prod, "sku_id") ?: return false
        if (sku in owned) return true
        return when (int_(prod, "type")) {
            1000 -> {
                // Bundled entries without a sku_id are dropped, so they never block ownership.
                val bundled = (arr(prod, "bundled_products")?.let { objects(it) } ?: emptyList())
                    .mapNotNull { str(it, "sku_id") }
                // The isNotEmpty check matters because all() on an empty list is true, so a bundle
                // with no usable sku_ids would otherwise count as owned.
                bundled.isNotEmpty() && bundled.all { it in owned }
            }
            // Variants lacking a sku_id never match, and no variants means not owned.
            3000 -> (arr(prod, "variants")?.let { objects(it) } ?: emptyList()).any { str(it, "sku_id") in owned }
            else -> false
        }
    }
}
