/*
 * Shows the collectibles shop as a filterable list of products, two per row, plus a sheet for the
 * chosen product. On entry it loads owned collectibles and fetches the shop only if ShopCache has
 * none, storing the result in both the cache and local state. Each composition derives the product
 * list from the chosen category, removes duplicates by sku_id, then narrows it by kind and a
 * case-insensitive name search. kindOf sorts every product into one of five kinds. ProductSheet
 * offers Use Now for owned products, and Claim for Free plus a wishlist button otherwise.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** The collectibles shop: categories, kinds, owned items and search; a product opens a sheet to
 *  claim it, use it, or wish for it. */
@Composable
fun ShopScreen(vm: AppViewModel) {
    val p = DC.p
    // Starting from the cached shop lets a revisit show products at once, without another fetch.
    var shop by remember { mutableStateOf(ShopCache.shop) }
    var failed by remember { mutableStateOf(false) }
    // Query, category and kind are saveable and survive a configuration change; the selected
    // product and the failure flag are not saveable.
    val query = rememberSaveable { mutableStateOf("") }
    val category = rememberSaveable { mutableStateOf<String?>(null) }
    val kind = rememberSaveable { mutableStateOf<String?>(null) }
    val selected = remember { mutableStateOf<JsonObject?>(null) }
    // Runs once per entry into composition. A failed fetch is not retried while the screen stays
    // composed, so the failure message remains.
    LaunchedEffect(Unit) {
        OwnedCollectibles.load(vm)
        if (shop == null) runCatching { vm.rest.shop() }.onSuccess { ShopCache.shop = it; shop = it }.onFailure { failed = true }
    }
    val categories = shop?.arr("categories")?.objects().orEmpty()
    // Null means All. "owned" filters every category's products through ShopCache, and any other
    // value is matched against a category's sku_id, giving an empty list if none matches. A
    // product listed under several categories appears once, because distinctBy keeps the first
    // with each sku_id.
    val products = when (category.value) {
        null -> categories.flatMap { it.arr("products")?.objects().orEmpty() }
        "owned" -> categories.flatMap { it.arr("products")?.objects().orEmpty() }.filter { ShopCache.owns(it) }
        else -> categories.firstOrNull { it.str("sku_id") == category.value }?.arr("products")?.objects().orEmpty()
    }.distinctBy { it.str("sku_id") }
    // Kinds keep this fixed order and include only those present among the current products. The
    // kind row is hidden unless at least two kinds exist.
    val kinds = listOf("decorations", "effects", "nameplates", "frames", "bundles").filter { k -> products.any { kindOf(it) == k } }
    val q = query.value.trim()
    // Kind and search combine. For example, kind nameplates with query " cat " keeps nameplates
    // whose name contains cat in any case; a product without a name never matches a non-empty
    // query.
    val shown = products.filter { (kind.value == null || kindOf(it) == kind.value) && (q.isEmpty() || it.str("name")?.contains(q, true) == true) }
    Column(Modifier.fillMaxSize().background(p.surface)) {
        TopBar(t("Shop"), onBack = { vm.nav.pop() })
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
            item("intro") { Text(t("Collectibles are free on Dawgcord."), Modifier.padding(16.dp, 4.dp), color = p.muted, fontSize = 14.sp) }
            item("search") { SearchField(query.value, { query.value = it }, t("Search the shop"), Modifier.padding(16.dp, 6.dp)) }
            if (categories.isNotEmpty()) item("categories") {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    item("all") { Chip(t("All"), category.value == null, { category.value = null }) }
                    item("owned") { OwnedChip(category) }
                    items(categories.size, itemContent = { idx -> CategoryChipItem(categories, category)(this, idx) })
                }
            }
            if (kinds.size > 1) item("kinds") {
                LazyRow(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(kinds.size, itemContent = { idx -> KindChipItem(kinds, kind)(this, idx) })
                }
            }
            when {
                // The failure message shows only while no shop is present; loading shows until a
                // shop or a failure arrives.
                shop == null && failed -> item("failed") { EmptyState(t("The shop couldn't load"), t("Check your connection and try again."), Icons.Filled.AutoAwesome) }
                shop == null -> item("loading") { Loading() }
                shown.isEmpty() -> item("empty") { ShopEmptyItem() }
                else -> ShopItemsContent(shown.chunked(2), vm, selected)
            }
        }
    }
    // The sheet sits outside the list, so it stays open while the list recomposes. Dismissing it
    // clears the selection.
    selected.value?.let { prod -> ProductSheet(vm, prod) { selected.value = null } }
}

/** What a product holds, by its items' collectible types (0 decoration, 1 effect, 2 nameplate, 3 frame). */
private fun kindOf(prod: JsonObject): String {
    // When str yields null, the raw element's text is used instead. A JSON number like 1 becomes
    // "1", which matches the checks below.
    val types = prod.arr("items")?.objects().orEmpty().mapNotNull { it.str("type") ?: it["type"]?.toString() }.toSet()
    return when {
        // More than one distinct type, or any bundled_products array, makes a bundle before single
        // types are checked. A product with no types, or only type 0, is a decoration.
        types.size > 1 || prod.arr("bundled_products") != null -> "bundles"
        "1" in types -> "effects"
        "2" in types -> "nameplates"
        "3" in types -> "frames"
        else -> "decorations"
    }
}

/**
 * A sheet for one product showing its card, name, summary and contents, with actions chosen by
 * ownership. If the product has no sku_id, nothing is drawn.
 */
@Composable
private fun ProductSheet(vm: AppViewModel, prod: JsonObject, close: () -> Unit) {
    val p = DC.p
    val sku = prod.str("sku_id") ?: return
    // Keyed on sku, so opening a different product starts idle. The flag is set before launching,
    // and the launched helper receives the same state holder.
    val busy = remember(sku) { mutableStateOf(false) }
    // Ownership is read from ShopCache on each composition and decides which buttons appear.
    val owned = ShopCache.owns(prod)
    DSheet(onDismiss = close) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            // The card's click does nothing here; it serves only as a preview.
            ProductCard(vm, prod, Modifier.fillMaxWidth()) {}
            Text(prod.str("name").orEmpty(), Modifier.padding(top = 10.dp), color = p.header, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            prod.str("summary")?.let { Text(it, color = p.muted, fontSize = 14.sp) }
            Group(title = t("Includes")) { ProductSheetRows(prod).invoke(this) }
            // Use Now passes close so equipping can dismiss the sheet, while claiming gets no
            // close and leaves the sheet open.
            if (owned) DButton(t("Use Now"), { busy.value = true; vm.launch { equipProduct(close, vm, prod, busy) } }, Modifier.fillMaxWidth(), loading = busy.value)
            else DButton(t("Claim for Free"), { busy.value = true; vm.launch { claimProduct(vm, sku, busy) } }, Modifier.fillMaxWidth(), loading = busy.value)
            // The wishlist button appears only for products not yet owned.
            if (!owned) DButton(t("Add to Wishlist"), { vm.addToWishlist(sku) }, Modifier.fillMaxWidth().padding(vertical = 8.dp), kind = ButtonKind.SECONDARY)
            Spacer(Modifier.height(12.dp))
        }
    }
}
