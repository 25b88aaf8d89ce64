/*
 * Draws one application's widget card for one user from a config object and that user's per-app
 * values. AppWidgetCard reads both from AppWidgetCache, picks a top layout (hero or contained
 * image) and a bottom layout by their layout strings, and fetches each field through component. It
 * then turns every value node into text, an image URL or a number with resolve, which follows
 * fallback nodes recursively and uses formatSeconds for durations. The two launched effects
 * replace the remembered state when loading finishes, and Compose then redraws the card.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.obj
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.DC

/**
 * Renders an application's widget config for a user: the top surface (hero or
 * contained image, title, subtitles, application name) and one of the bottom
 * layouts (stats, collection, progress). Config and identity data come from
 * [AppWidgetCache]; nothing is drawn until the config is loaded.
 */
@Composable
fun AppWidgetCard(vm: AppViewModel, userId: String, appId: String) {
    val p = DC.p
    // Seeded from the cache map so a config that is already loaded draws on the first composition.
    // Keyed on appId so a different app starts from its own cached entry, not the old state.
    var config by remember(appId) { mutableStateOf(AppWidgetCache.configs[appId]) }
    var data by remember(userId) { mutableStateOf(AppWidgetCache.identities[userId]) }
    // Each effect restarts when its key changes and overwrites the state with the loaded result,
    // which triggers recomposition.
    LaunchedEffect(appId) { config = AppWidgetCache.config(vm, appId) }
    LaunchedEffect(userId) { data = AppWidgetCache.identity(vm, userId) }
    // Returning here draws nothing until a config exists, but identity data may still be null at
    // this point.
    val cfg = config ?: return
    // Identity data is keyed by appId. With no entry, every "data" node resolves to nothing and
    // only custom_string or asset fallbacks can show.
    val appData = data?.get(appId) ?: emptyMap()
    // Maps each resolved asset key to its asset_id, using "" for a missing field. With associate,
    // a later duplicate key replaces an earlier one.
    val resolved = arr(cfg, "resolved_assets")?.let { objects(it) }
        .orEmpty()
        .associate { (str(it, "key") ?: "") to (str(it, "asset_id") ?: "") }
    val surfaces = obj(cfg, "surfaces") ?: return
    val application = obj(cfg, "application")
    val top = obj(surfaces, "widget_top")
    val bottom = obj(surfaces, "widget_bottom")
    // The top layout decides which top component supplies the image: hero_image when the layout is
    // "widget_top_hero", contained_image for any other layout.
    val hero = top?.let { str(it, "layout") } == "widget_top_hero"
    val topImage = resolve(resolved, appData, vm, appId, component(surfaces, "widget_top", if (hero) "hero_image" else "contained_image")?.let { obj(it, "image") })?.image

    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(p.card)) {
        if (hero && topImage != null) {
            // Full-width banner whose height is width / 2.2, so a 352dp-wide card gets a
            // 160dp-tall image. The gradient darkens its lower part.
            Box(Modifier.fillMaxWidth().aspectRatio(2.2f)) {
                AsyncImage(topImage, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.55f)))))
            }
        }
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            if (!hero && topImage != null) {
                AsyncImage(topImage, null, modifier = Modifier.size(72.dp).clip(RoundedCornerShape(12.dp)), contentScale = ContentScale.Crop)
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f)) {
                resolve(resolved, appData, vm, appId, component(surfaces, "widget_top", "title")?.let { obj(it, "text") })?.text?.let {
                    Text(it, color = p.header, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                }
                // Up to three subtitles. A subtitle is skipped when its component or its text does
                // not resolve, so a missing subtitle_1 leaves no gap.
                for (i in 1..3) {
                    val sub = component(surfaces, "widget_top", "subtitle_$i") ?: continue
                    val text = resolve(resolved, appData, vm, appId, obj(sub, "text"))?.text ?: continue
                    val label = resolve(resolved, appData, vm, appId, obj(sub, "label"))?.text
                    // A label is prefixed with ": ", so label "Rank" with text "Gold" shows "Rank:
                    // Gold", and a subtitle without a label shows just "Gold".
                    Text(listOfNotNull(label, text).joinToString(": "), color = p.muted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                application?.let { str(it, "name") }?.let { Text(it, color = p.subtle, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp)) }
            }
        }
        when (bottom?.let { str(it, "layout") }) {
            "widget_bottom_stats" -> {
                // Stats without a value are dropped and later ones move up. Four surviving stats
                // give rows of 3 and 1, and the second row is padded by two spacers.
                val stats = (1..6).mapNotNull { i ->
                    val stat = component(surfaces, "widget_bottom", "stat_$i") ?: return@mapNotNull null
                    val value = resolve(resolved, appData, vm, appId, obj(stat, "value"))?.text ?: return@mapNotNull null
                    Triple(value, resolve(resolved, appData, vm, appId, obj(stat, "label"))?.text, resolve(resolved, appData, vm, appId, obj(stat, "icon"))?.image)
                }
                for (row in stats.chunked(3)) {
                    Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                        for ((value, label, icon) in row) {
                            // Equal weight makes every cell one third of the row whatever its text
                            // length.
                            Column(Modifier.weight(1f).clip(RoundedCornerShape(10.dp)).background(p.modSubtle).padding(10.dp)) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    if (icon != null) {
                                        AsyncImage(icon, null, modifier = Modifier.size(16.dp)); Spacer(Modifier.width(4.dp))
                                    }
                                    Text(value, color = p.header, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                                }
                                if (label != null) Text(label, color = p.muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                        }
                        // keep cells the same width in a partial last row
                        repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
                Spacer(Modifier.height(10.dp))
            }
            "widget_bottom_collection" -> {
                Row(Modifier.fillMaxWidth().padding(horizontal = 10.dp).padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Always lays out four slots. A missing item still gets an empty rounded
                    // square, so the grid keeps its spacing.
                    for (i in 1..4) {
                        val item = component(surfaces, "widget_bottom", "item_$i")
                        val image = resolve(resolved, appData, vm, appId, item?.let { obj(it, "image") })?.image
                        val name = resolve(resolved, appData, vm, appId, item?.let { obj(it, "name") })?.text
                        Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                            Box(Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(10.dp)).background(p.modSubtle)) {
                                if (image != null) AsyncImage(image, null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                            }
                            if (name != null) Text(name, color = p.text, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp))
                        }
                    }
                }
            }
            "widget_bottom_progress" -> {
                val objective = component(surfaces, "widget_bottom", "objective")
                val progress = component(surfaces, "widget_bottom", "progress")
                // A missing current counts as 0. A max that is missing, zero or negative becomes
                // 1.0, so the division below never divides by zero.
                val current = resolve(resolved, appData, vm, appId, progress?.let { obj(it, "current") })?.number ?: 0.0
                val max = resolve(resolved, appData, vm, appId, progress?.let { obj(it, "max") })?.number?.takeIf { it > 0 } ?: 1.0
                Column(Modifier.padding(horizontal = 14.dp).padding(bottom = 14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        val image = resolve(resolved, appData, vm, appId, objective?.let { obj(it, "image") })?.image
                        if (image != null) { AsyncImage(image, null, modifier = Modifier.size(36.dp).clip(RoundedCornerShape(8.dp)), contentScale = ContentScale.Crop); Spacer(Modifier.width(10.dp)) }
                        Column(Modifier.weight(1f)) {
                            resolve(resolved, appData, vm, appId, objective?.let { obj(it, "name") })?.text?.let { Text(it, color = p.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
                            resolve(resolved, appData, vm, appId, objective?.let { obj(it, "description") })?.text?.let { Text(it, color = p.muted, fontSize = 12.sp) }
                        }
                        // toLong truncates toward zero, so 2.7 of 10.0 shows "2 / 10".
                        Text("${current.toLong()} / ${max.toLong()}", color = p.muted, fontSize = 12.sp)
                    }
                    Spacer(Modifier.height(8.dp))
                    // For example, 30 of 120 fills 0.25 of the bar. A current of 150 over max 100
                    // is clamped to a full bar.
                    LinearProgressIndicator(progress = { (current / max).toFloat().coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth().height(6.dp).clip(RoundedCornerShape(3.dp)), color = p.brand, trackColor = p.modStrong)
                }
            }
            else -> Spacer(Modifier.height(4.dp))
        }
    }
}

/**
 * Only the fields that apply to the node's kind are set. A node that resolves to an image is still
 * non-null, so it ends the fallback chain even when the caller reads .text and gets null.
 */
private data class Resolved(val text: String? = null, val image: String? = null, val number: Double? = null)

/**
 * Resolves a widget config value node, following its fallback chain when it
 * yields nothing: custom_string as a literal, application_asset through the
 * resolved asset ids to a CDN image URL, data from the identity's values (with
 * presentation_type image/duration applied).
 */
private fun resolve(assetIds: Map<String, String>, values: Map<String, Any?>, vm: AppViewModel, appId: String, node: JsonObject?): Resolved? {
    /**
     * A node with no "value" returns null right away, so its fallback is never consulted.
     */
    if (node == null) return null
    val raw = str(node, "value") ?: return null
    val direct: Resolved? = when (str(node, "value_type")) {
        "custom_string" -> Resolved(text = raw)
        "application_asset" -> assetIds[raw]?.let { Resolved(image = "${vm.endpoints.cdn}/app-assets/$appId/$it.png") }
        "data" -> {
            val value = values[raw]
            when {
                value == null -> null
                value is Double -> {
                    // Duration is checked first and drops fractional seconds. Other Doubles show
                    // whole values with locale grouping (12345.0 gives "12,345" in an English
                    // locale) and fractional ones with one decimal (3.14159 gives "3.1").
                    val text = if (str(node, "presentation_type") == "duration") formatSeconds(value.toLong()) else if (value % 1.0 == 0.0) "%,d".format(value.toLong()) else "%.1f".format(value)
                    Resolved(text = text, number = value)
                }
                else -> {
                    // Every non-Double value goes through toString, including integer types, which
                    // therefore get no grouping. A numeric string such as "42" also yields number
                    // 42.0 for the progress bar.
                    if (str(node, "presentation_type") == "image") Resolved(image = value.toString())
                    else Resolved(text = value.toString(), number = value.toString().toDoubleOrNull())
                }
            }
        }
        else -> null
    }
    /**
     * When the direct value is null (an unknown value_type, an unmatched asset key or an absent
     * data value), the nested fallback node is resolved under the same rules. The chain ends at a
     * node with no fallback object.
     */
    return direct ?: resolve(assetIds, values, vm, appId, obj(node, "fallback"))
}

/**
 * Walks surfaces → surfaceId → components → componentId → fields and returns null as soon as any
 * level is absent.
 */
private fun component(surfaces: JsonObject, surfaceId: String, componentId: String): JsonObject? =
    obj(obj(obj(surfaces, surfaceId) ?: return null, "components") ?: return null, componentId)?.let { obj(it, "fields") }

/**
 * Hours appear only when nonzero, and leftover seconds are dropped: 3725 gives "1h 2m", 3600 gives
 * "1h 0m" and 59 gives "0m".
 */
private fun formatSeconds(seconds: Long): String {
    val h = seconds / 3600
    val m = (seconds % 3600) / 60
    return (if (h > 0) "${h}h " else "") + "${m}m"
}
