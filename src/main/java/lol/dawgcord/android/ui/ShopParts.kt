/*
 * Renders shop products as tappable cards and previews the collectibles inside them. ProductCard
 * takes the first item's type and hands the product to CollectibleThumb. CollectibleThumb picks
 * the item with that type and draws it over the signed-in user's avatar, or draws it as nameplate
 * art. NameplateArt builds asset URLs from the instance CDN and swaps a static picture for a
 * looping video once the video reports playing. The owned label comes from ShopCache, so a card
 * reflects what that cache holds at composition.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Instance
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** A shop product as a card: its preview, name and whether it's already owned. */
@Composable
fun ProductCard(vm: AppViewModel, p: JsonObject, modifier: Modifier, onClick: () -> Unit) {
    val pal = DC.p
    // Only the first item decides the thumbnail's type. A product with no items falls back to type
    // 0, the decoration branch.
    val first = p.arr("items")?.objects()?.firstOrNull()
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(pal.card).pressable(onClick = onClick)) {
        Box(Modifier.fillMaxWidth().aspectRatio(1.2f).background(pal.modSubtle), contentAlignment = Alignment.Center) {
            CollectibleThumb(vm, p, first?.int_("type") ?: 0, 96.dp)
        }
        Column(Modifier.padding(10.dp)) {
            Text(p.str("name").orEmpty(), color = pal.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // ShopCache.owns is asked twice per composition, once for the label and once for its
            // colour, so both always agree.
            Text(if (ShopCache.owns(p)) t("Owned") else t("Free"), color = if (ShopCache.owns(p)) pal.positive else pal.muted, fontSize = 12.sp)
        }
    }
}

/** The preview of a product's collectible of [type]: a decoration on the own avatar, an effect, a nameplate or a frame. */
@Composable
fun CollectibleThumb(vm: AppViewModel, item: JsonObject, type: Int, size: Dp) {
    val items = item.arr("items")?.objects().orEmpty()
    // When no item has the requested type, the first item is used, so a mixed product still shows
    // something; asset and sku then come from that item.
    val it = items.firstOrNull { i -> i.int_("type") == type } ?: items.firstOrNull()
    val asset = it?.str("asset")
    // An item without its own sku_id borrows the product's sku_id.
    val sku = it?.str("sku_id") ?: item.str("sku_id")
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        when (type) {
            // Nameplates skip the avatar and draw only the art, kept static because animate is
            // false. With no asset, the box stays empty.
            2 -> asset?.let { a -> NameplateArt(a, false, Modifier.fillMaxWidth().aspectRatio(4f).clip(RoundedCornerShape(6.dp))) }
            // Effects and frames draw the avatar at 70% of the box, so 96dp gives about 67dp, then
            // layer the sku's overlay on it. With no signed-in user, only the overlay shows.
            1 -> { vm.me?.let { UserAvatar(vm, it.id, size * 0.7f, showStatus = false) }; ProfileEffectOverlay(vm, sku, Modifier.matchParentSize()) }
            3 -> { vm.me?.let { UserAvatar(vm, it.id, size * 0.7f, showStatus = false) }; ProfileFrame(vm, sku, true, Modifier.size(size * 0.7f)) }
            else -> {
                vm.me?.let { UserAvatar(vm, it.id, size * 0.7f, showStatus = false) }
                // The decoration image covers the whole box, so it can extend past the smaller
                // avatar beneath it.
                asset?.let { a -> AsyncImage(vm.endpoints.decoration(a), null, Modifier.matchParentSize()) }
            }
        }
    }
}

/** A nameplate's picture; with [animate] its looping video plays over it once loaded. */
@Composable
fun NameplateArt(asset: String, animate: Boolean, modifier: Modifier) {
    // trimEnd removes trailing slashes so the path never doubles them; asset "abc/" still yields
    // .../collectibles/abc/static.png.
    val base = "${Instance.endpoints.cdn}/assets/collectibles/${asset.trimEnd('/')}/"
    // Keyed on asset, so switching to another nameplate starts again from its static picture.
    var playing by remember(asset) { mutableStateOf(false) }
    Box(modifier) {
        // The static picture is dropped once the video reports playing, and comes back if it
        // reports false again.
        if (!playing) AsyncImage(base + "static.png", null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (animate) AlphaWebmVideo(base + "asset.webm", Modifier.fillMaxSize()) { playing = it }
    }
}
