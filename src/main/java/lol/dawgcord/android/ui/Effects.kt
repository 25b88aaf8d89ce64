/*
 * Renders profile decorations in Compose: animated PNGs drawn frame by frame, frame layers placed
 * around a card, and timed effect overlays. AnimatedPng waits for a file from ApngCache and shows
 * AsyncImage until one arrives. It then drives an APNGDrawable through a Drawable.Callback that
 * bumps a tick state, so the Canvas redraws on each frame. ProfileFrame and frameInsets both scale
 * config units by width over inner_width. EffectLayer runs a coroutine that advances a cycle
 * counter, and each new cycle is passed as the key that rebuilds the drawable.
 */
package lol.dawgcord.android.ui

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.FileLoader
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.bool
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.LocalReduceMotion
import java.io.File
import java.io.FileInputStream
import kotlin.math.max
import kotlin.math.min

// Reads width and height from the PNG IHDR chunk.
private fun pngSize(f: File): Pair<Int, Int>? = try {
    // A PNG starts with an 8-byte signature, then the IHDR length and type, so width sits
    // big-endian in bytes 16–19 and height in 20–23. A short read or any exception yields null.
    FileInputStream(f).use { s ->
        val h = ByteArray(24)
        if (s.read(h) < 24) null else Pair(
            ((h[16].toInt() and 0xff) shl 24) or ((h[17].toInt() and 0xff) shl 16) or
                ((h[18].toInt() and 0xff) shl 8) or (h[19].toInt() and 0xff),
            ((h[20].toInt() and 0xff) shl 24) or ((h[21].toInt() and 0xff) shl 16) or
                ((h[22].toInt() and 0xff) shl 8) or (h[23].toInt() and 0xff),
        )
    }
} catch (_: Throwable) { null }

@Composable
fun AnimatedPng(
    url: String,
    modifier: Modifier = Modifier,
    loopLimit: Int = 0,
    key: Any? = null,
    scale: ContentScale = ContentScale.Fit,
) {
    // Keyed on url, so a new url restarts the load; the value stays null until ApngCache.animated
    // returns.
    val file by produceState<File?>(null, url) { value = ApngCache.animated(url) }
    val f = file
    if (f == null) {
        // Top alignment for FillWidth matches the canvas path below, which pins dy to 0 in that
        // mode.
        val align = if (scale == ContentScale.FillWidth) Alignment.TopCenter else Alignment.Center
        AsyncImage(model = url, contentDescription = null, modifier = modifier, alignment = align, contentScale = scale)
        return
    }
    // A null size here makes the canvas fall back to the drawable's intrinsic size.
    val size = remember(f.path) { pngSize(f) }
    // Including key means a changed key builds a fresh drawable that plays from its first frame. A
    // loopLimit of 0 or less leaves the library's default.
    val drawable = remember(f.path, key) {
        APNGDrawable(FileLoader(f.path)).also {
            if (loopLimit > 0) it.setLoopLimit(loopLimit)
        }
    }
    val ticks = remember { mutableIntStateOf(0) }
    val handler = remember { Handler(Looper.getMainLooper()) }
    // Frame runnables go to a main-looper handler with the drawable as token, so unscheduling
    // removes only this drawable's posts.
    val cb = remember(drawable) {
        object : Drawable.Callback {
            override fun invalidateDrawable(who: Drawable) { ticks.intValue++ }
            override fun scheduleDrawable(who: Drawable, what: Runnable, whenMillis: Long) {
                handler.postAtTime(what, who, whenMillis)
            }
            override fun unscheduleDrawable(who: Drawable, what: Runnable) {
                handler.removeCallbacks(what, who)
            }
        }
    }
    // The callback is attached before start so the first scheduled frame reaches the handler; on
    // dispose the drawable is stopped and detached.
    DisposableEffect(drawable) {
        drawable.callback = cb
        drawable.start()
        onDispose { drawable.stop(); drawable.callback = null }
    }
    Canvas(modifier) {
        // Reading the tick makes the canvas redraw on every new frame.
        @Suppress("UNUSED_EXPRESSION") ticks.intValue
        val bw = this.size.width; val bh = this.size.height
        // Size comes from the PNG header, then the drawable's intrinsic size, then the canvas size
        // if either is not positive.
        val iw = (size?.first ?: drawable.intrinsicWidth).toFloat().takeIf { it > 0f } ?: bw
        val ih = (size?.second ?: drawable.intrinsicHeight).toFloat().takeIf { it > 0f } ?: bh
        // Example with a 300×300 box and a 100×50 image: FillWidth gives 300×150; Crop uses
        // s=max(3,6)=6, giving 600×300; Fit uses s=min(3,6)=3, giving 300×150 with
        // dy=(300−150)/2=75.
        val (dw, dh) = when (scale) {
            ContentScale.FillWidth -> {
                bw to (bw * ih / iw)
            }
            ContentScale.Crop -> {
                val s = max(bw / iw, bh / ih)
                iw * s to ih * s
            }
            ContentScale.FillBounds -> bw to bh
            else -> {
                val s = min(bw / iw, bh / ih)
                iw * s to ih * s
            }
        }
        val dx = (bw - dw) / 2f
        val dy = if (scale == ContentScale.FillWidth) 0f else (bh - dh) / 2f
        val b = drawable.bounds
        // Bounds stay at image pixel size (at least 1) and the canvas scale maps them to dw×dh.
        // setBounds runs only when the size differs.
        val iiw = iw.toInt().coerceAtLeast(1); val iih = ih.toInt().coerceAtLeast(1)
        if (b.width() != iiw || b.height() != iih) drawable.setBounds(0, 0, iiw, iih)
        drawContext.canvas.nativeCanvas.let { c ->
            val save = c.save()
            c.translate(dx, dy)
            c.scale(dw / iw, dh / ih)
            drawable.draw(c)
            c.restoreToCount(save)
        }
    }
}

fun frameLayerUrl(vm: AppViewModel, sku: String, layerId: String) =
    "${vm.endpoints.cdn}/media/v1/collectibles-shop/$sku/$layerId/static"

@Composable
fun ProfileFrame(vm: AppViewModel, sku: String?, front: Boolean, modifier: Modifier = Modifier, config: JsonObject? = null) {
    if (sku == null) return
    val cfg = rememberFrameConfig(vm, sku, config) ?: return
    // A layer with no order counts as front.
    val layers = (cfg.arr("layers")?.objects().orEmpty()).filter {
        (it.str("order") ?: "front") == if (front) "front" else "back"
    }
    if (layers.isEmpty()) return
    // Config values are in units where inner_width spans the card. Example: a 300dp card and inner
    // 1200 give u=0.25dp, so oh 56 gives full=300+28=328dp. requiredWidth lets the image overhang
    // 14dp on each side.
    val inner = (cfg.int("inner_width") ?: 1200).coerceAtLeast(1).toFloat()
    val oh = (cfg.int("overflow_horizontal") ?: 56).toFloat()
    val ot = (cfg.int("overflow_top") ?: 0).toFloat()
    val ob = (cfg.int("overflow_bottom") ?: 0).toFloat()
    BoxWithConstraints(modifier) {
        val cardW = maxWidth
        val u = cardW / inner
        val full = cardW + (u * (oh * 2))
        for (l in layers) {
            // Layers without an id are skipped.
            val id = l.str("id") ?: continue
            val align = if ((l.str("anchor") ?: "top") == "top") Alignment.TopCenter else Alignment.BottomCenter
            // Top-anchored layers move up by overflow_top; bottom-anchored ones move down by
            // overflow_bottom.
            val y = if ((l.str("anchor") ?: "top") == "top") -(u * ot) else u * ob
            AsyncImage(
                model = frameLayerUrl(vm, sku, id), contentDescription = null,
                modifier = Modifier.align(align).requiredWidth(full).offset(y = y),
                contentScale = ContentScale.FillWidth,
            )
        }
    }
}

@Composable
fun rememberFrameConfig(vm: AppViewModel, sku: String?, preloaded: JsonObject? = null): JsonObject? {
    if (sku == null) return null
    // A preloaded config is used directly and shown from the first frame; otherwise the value is
    // fetched, and a change to sku or preloaded reruns this.
    val cfg by produceState(preloaded, sku, preloaded) {
        value = preloaded
        if (value == null) value = ProfileEffects.frame(vm, sku)
    }
    return cfg
}

/**
 * Here total is the full width including overhang, so scale divides by inner+2·oh. Example: total
 * 328dp, inner 1200, oh 56 gives 328/1312=0.25dp, so start and end are 14dp. Values are clamped at
 * 0 because padding cannot be negative.
 */
fun frameInsets(cfg: JsonObject?, total: Dp): PaddingValues {
    if (cfg == null) return PaddingValues(0.dp)
    val layers = cfg.arr("layers")?.objects()
    if (layers.isNullOrEmpty()) return PaddingValues(0.dp)
    val inner = (cfg.int("inner_width") ?: 1200).coerceAtLeast(1).toFloat()
    val oh = (cfg.int("overflow_horizontal") ?: 56).coerceAtLeast(0).toFloat()
    val ov = (cfg.int("overflow_top") ?: 0).coerceAtLeast(0).toFloat()
    val ob = (cfg.int("overflow_bottom") ?: 0).coerceAtLeast(0).toFloat()
    val scale = total / (inner + oh * 2)
    return PaddingValues(start = scale * oh, top = scale * ov, end = scale * oh, bottom = scale * ob)
}

@Composable
fun ProfileEffectOverlay(vm: AppViewModel, sku: String?, modifier: Modifier = Modifier) {
    // Nothing is drawn when the emoji-animation setting is off or reduce motion is on.
    if (sku == null || !DC_animate()) return
    val cfg by produceState<JsonObject?>(null, sku) { value = ProfileEffects.get(vm, sku) }
    // Missing zIndex counts as 0; sortedBy is stable, so ties keep config order. The list index
    // then becomes the layer's zIndex.
    val effects = (cfg?.arr("effects")?.objects().orEmpty())
        .sortedBy { it.int("zIndex") ?: 0 }
    if (effects.isEmpty()) return
    Box(modifier.clipToBounds(), contentAlignment = Alignment.TopStart) {
        effects.forEachIndexed { i, eff -> EffectLayer(eff, Modifier.matchParentSize().zIndex(i.toFloat())) }
    }
}

@Composable
private fun EffectLayer(eff: JsonObject, modifier: Modifier) {
    val start = (eff.int("start") ?: 0).toLong()
    // Times are in milliseconds; duration is floored at 300.
    val dur = (eff.int("duration") ?: 3000).toLong().coerceAtLeast(300)
    val loop = eff.bool("loop") == true
    val loopDelay = (eff.int("loopDelay") ?: 0).toLong()
    val randomized = eff.arr("randomizedSources")?.objects()?.mapNotNull { it.str("src") } ?: emptyList()
    // -1 means hidden (before start or during a loop delay), 0 and up is the cycle being shown,
    // and -2 means finished.
    var cycle by remember(eff) { mutableStateOf(-1) }
    // Trace: start 500, dur 1000, no loop → hidden 500ms, cycle 0 for 1000ms, then -2. With loop
    // and loopDelay 200 → 0, hidden 200ms, 1, hidden, 2, and so on until the composable leaves.
    LaunchedEffect(eff) {
        delay(start)
        cycle = 0
        var n = 1
        delay(dur)
        while (loop) {
            if (loopDelay > 0) { cycle = -1; delay(loopDelay) }
            cycle = n++
            delay(dur)
        }
        cycle = -2
    }
    if (cycle < 0) return
    // Randomized sources rotate by cycle: with 3 sources, cycle 4 picks index 1. Without them, a
    // missing src draws nothing.
    val src = if (randomized.isNotEmpty()) randomized[cycle % randomized.size] else eff.str("src") ?: return
    // loopLimit 1 plays each cycle once, and key=cycle gives every cycle a fresh drawable.
    AnimatedPng(src, modifier, loopLimit = 1, key = cycle, scale = ContentScale.FillWidth)
}

@Composable
private fun DC_animate(): Boolean = DC.animateEmoji && !LocalReduceMotion.current
