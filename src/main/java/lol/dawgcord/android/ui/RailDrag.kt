package lol.dawgcord.android.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Logout
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/** Move a server to a drop target on the outer rail: into a folder or onto a server (grouping them), before/after a
 *  folder (which makes it standalone at that seam), or before/after a server (inside its folder if it has one,
 *  otherwise as an adjacent loose server). Loose runs are implicit — anything not in a kept folder is an adjacent
 *  loose server — so this only has to mutate the folder list and persist; the rail rebuilds from that. */
fun AppViewModel.dropOnRail(guildId: String, drop: RailDrop) {
    // Index of the spec holding the given server, or -1.
    fun folderOf(specs: List<FolderSpec>, id: String): Int = specs.indexOfFirst { id in it.guildIds }

    // Lift the guild out of its current folder first; a folder left with a single member degrades to loose.
    val specs = folderSpecs().map { it.copy(guildIds = it.guildIds - guildId) }.toMutableList()
    when (drop) {
        is RailDrop.Into -> when {
            // An unknown folder id adds nothing here, but the lifted list is still saved below.
            drop.key.startsWith("f:") -> specs.indexOfFirst { it.id == drop.key.removePrefix("f:") }
                .takeIf { it >= 0 }?.let { specs[it] = specs[it].copy(guildIds = specs[it].guildIds + guildId) }
            else -> {
                val targetId = drop.key.removePrefix("g:")
                // This return skips saveFolders, so the lift above is thrown away and nothing
                // changes. Dropping a server onto itself ends here too, because the lift has
                // already removed it from every spec.
                val ti = folderOf(specs, targetId).takeIf { it >= 0 } ?: return // target not in any spec → ignore
                val t = specs[ti]
                if (t.id != null) {                                 // inside the target's folder, right after it
                    // This inserts right after the target. For example, [a, b, c] with target b
                    // gives at = 2, so the result is [a, b, x, c].
                    val at = t.guildIds.indexOf(targetId) + 1
                    specs[ti] = t.copy(guildIds = t.guildIds.toMutableList().apply { add(at, guildId) })
                } else {                                            // merge two loose servers into a new folder
                    // The loose target's entry becomes a two-member folder, with the target first
                    // and the dropped server second. Its id is the current millis mod
                    // 4,000,000,000, as a string.
                    specs[ti] = FolderSpec((System.currentTimeMillis() % 4000000000L).toString(), null, null, listOf(targetId, guildId))
                }
            }
        }
        is RailDrop.Before, is RailDrop.After -> {
            // The combined `is` branch gives no smart cast to one subtype, so After needs the
            // explicit cast.
            val key = if (drop is RailDrop.Before) drop.key else (drop as RailDrop.After).key
            val after = drop is RailDrop.After
            if (key.startsWith("f:")) {
                val fi = specs.indexOfFirst { it.id == key.removePrefix("f:") }.takeIf { it >= 0 } ?: return
                // The new single-member loose spec goes at the folder's index for Before, or at
                // index + 1 for After.
                specs.add(if (after) fi + 1 else fi, FolderSpec(null, null, null, listOf(guildId)))
            } else {
                val targetId = key.removePrefix("g:")
                val ti = folderOf(specs, targetId).takeIf { it >= 0 } ?: return
                val t = specs[ti]
                if (t.id != null) {                                 // before/after a folded server → move it inside
                    // Before inserts at the target's own index and pushes the target down. After
                    // inserts one past it.
                    val at = t.guildIds.indexOf(targetId) + if (after) 1 else 0
                    specs[ti] = t.copy(guildIds = t.guildIds.toMutableList().apply { add(at, guildId) })
                } else {                                            // around a loose server → become adjacent loose
                    specs.add(if (after) ti + 1 else ti, FolderSpec(null, null, null, listOf(guildId)))
                }
            }
        }
    }
    // Collapse: dissolve empty folders and any folder left with exactly one server (a lone "folder" is just a loose
    // server).
    val cleaned = specs.filter { it.guildIds.isNotEmpty() }
        .map { s -> if (s.id != null && s.guildIds.size == 1) FolderSpec(null, null, null, s.guildIds) else s }
    // The saved list is this function's only output. The rail rebuilds from it.
    saveFolders(cleaned)
}

/** Per-item rail gestures: records the item's window bounds for drop resolution, shrinks it while pressed, fades it
 *  while it is the one being dragged, and turns a tap into [onClick] and a long hold into a drag. */
@Composable fun Modifier.railGestures(vm: AppViewModel, state: RailDragState, guildId: String, onClick: () -> Unit): Modifier {
    val haptic = LocalHapticFeedback.current
    var pressed by remember { mutableStateOf(false) }
    var mine by remember { mutableStateOf(Rect.Zero) }
    val scale by animateFloatAsState(if (pressed && !DC.reduceMotion) 0.94f else 1f, tween(110), label = "press")
    val key = "g:$guildId"
    // Bounds are removed when the item leaves composition, so drop resolution never matches a rect
    // that is no longer on screen.
    DisposableEffect(key) { onDispose { state.bounds.remove(key) } }
    return this
        .onGloballyPositioned { c ->
            val r = c.boundsInWindow()
            // The latest window bounds are kept here, so pointer positions inside pointerInput can
            // be converted to window space.
            mine = r
            state.bounds[key] = r
        }
        .scale(scale)
        .graphicsLayer { alpha = if (state.dragging == guildId) 0.3f else 1f }
        .pointerInput(guildId) {
            awaitEachGesture {
                val down = awaitFirstDown()
                pressed = true
                var tapped = false
                // Released before the long-press timeout → a tap; otherwise the hold lifts the icon into a drag.
                val released = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                    // waitForUpOrCancellation returns null when the press is cancelled. The
                    // gesture still ends before the timeout, but no click fires.
                    tapped = waitForUpOrCancellation() != null
                }
                pressed = false
                // The block's result is Unit, so released is null only when the long-press timeout
                // expired.
                if (released != null) {
                    if (tapped) onClick()
                    return@awaitEachGesture
                }
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                // down.position is item-local and is kept as the grab offset. Adding mine.topLeft
                // turns it into window coordinates, which match state.bounds.
                state.begin(guildId, down.position, mine.topLeft + down.position)
                try {
                    while (true) {
                        // Only the pointer that started the gesture is followed. If it disappears, the
                        // drag ends.
                        val change = awaitPointerEvent().changes.firstOrNull { it.id == down.id } ?: break
                        if (!change.pressed) break
                        // Consuming each move keeps the rail's list from scrolling under the drag.
                        change.consume()
                        state.update(mine.topLeft + change.position)
                    }
                    // The drop is applied only when a target was resolved. finish runs either way once
                    // the loop exits or the gesture is cancelled.
                    state.target?.let { vm.dropOnRail(guildId, it) }
                } finally {
                    state.finish()
                }
            }
        }
}

/** Outline around an item while a dragged server would drop into it. */
@Composable fun Modifier.railDropHighlight(state: RailDragState, key: String): Modifier {
    val t = state.target
    val p = DC.p
    // The outline shows only for an Into target whose key matches. Before and After are drawn by
    // RailInsertLine instead.
    return if (state.dragging != null && t is RailDrop.Into && t.key == key) border(3.dp, p.brand, RoundedCornerShape(16.dp)) else this
}

/** Separator-style drop indicator shown between items: a thin horizontal bar Before (top edge) or After (bottom). */
@Composable fun RailInsertLine(state: RailDragState, key: String, top: Boolean) {
    val t = state.target
    // The top bar answers only to Before and the bottom bar only to After, both for this key. The
    // bar keeps its space when hidden, so the layout does not shift.
    val show = state.dragging != null && ((top && t is RailDrop.Before && t.key == key) || (!top && t is RailDrop.After && t.key == key))
    Box(Modifier.width(40.dp).height(3.dp).clip(CircleShape).background(if (show) DC.p.brand else Color.Transparent))
}

/** The single rail-wide drag coordinator: once a drag is live it auto-scrolls the rail near its edges and draws the
 *  floating dragged icon. Drop indicators live in [railDropHighlight] and [RailInsertLine]; lift/drop lives in each
 *  item's [railGestures]. One Popup + one loop instead of one per item. */
@Composable fun RailDragOverlay(vm: AppViewModel, state: RailDragState, list: LazyListState) {
    // Nothing is composed unless a drag is live and its server still resolves. The autoscroll loop
    // stops once dragging changes away from this id.
    val id = state.dragging ?: return
    val g = vm.guildById(id) ?: return
    val density = LocalDensity.current
    // Edge autoscroll toward an end of the rail (runs while the overlay is up).
    LaunchedEffect(id) {
        // Within 64dp of either end, the rail scrolls 14px about every 16ms, roughly 875px per
        // second.
        val edge = with(density) { 64.dp.toPx() }; val speed = 14f
        while (state.dragging == id) {
            val b = state.railBounds
            val y = state.pointer.y
            val dy = when {
                // A non-positive height means the rail has not reported its bounds yet, so there
                // is no scrolling.
                b.height <= 0f -> 0f
                y < b.top + edge -> -speed
                y > b.bottom - edge -> speed
                else -> 0f
            }
            // Scrolling moves items under a still pointer, so the target is recomputed at the same
            // pointer position.
            if (dy != 0f) { list.scrollBy(dy); state.update(state.pointer) }  // refresh against the new scroll
            delay(16)
        }
    }
    with(density) { 48.dp.roundToPx() }.let { px ->
        val x = (state.pointer.x - state.grab.x).roundToInt()
        val y = (state.pointer.y - state.grab.y).roundToInt()
        Popup(
            popupPositionProvider = remember(x, y) {
                object : PopupPositionProvider {
                    override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize) = IntOffset(x, y)
                }
            },
            properties = PopupProperties(focusable = false, clippingEnabled = false),
        ) {
            // The ghost icon is drawn 1.12× larger and partly transparent, so it reads as lifted.
            Box(Modifier.size(with(density) { px.toDp() }).scale(1.12f).graphicsLayer { alpha = 0.92f; shadowElevation = 16f; shape = RoundedCornerShape(16.dp); clip = true }) {
                GuildIcon(vm = vm, guild = g, size = 48.dp, cornerRadius = RoundedCornerShape(16.dp))
            }
        }
    }
}

/** Quick-action menu for the server whose icon was long-pressed, shown next to that icon. */
@Composable fun RailQuickMenu(vm: AppViewModel) {
    val pair = RailUi.menu ?: return
    val (guildId, anchor) = pair
    // If the server no longer resolves, the menu state is cleared instead of drawing a menu for
    // it.
    val g = vm.guildById(guildId) ?: run { RailUi.menu = null; return }
    val p = DC.p
    val dismiss = { RailUi.menu = null }
    val density = LocalDensity.current
    // The popup sits at the window origin, so the anchor's window coordinates can be used directly
    // as the card offset.
    val noOffset = remember {
        object : PopupPositionProvider {
            override fun calculatePosition(anchorBounds: IntRect, windowSize: IntSize, layoutDirection: LayoutDirection, popupContentSize: IntSize): IntOffset = IntOffset.Zero
        }
    }
    Popup(
        popupPositionProvider = noOffset,
        onDismissRequest = dismiss,
        properties = PopupProperties(focusable = true),
    ) {
        // A full-screen transparent layer absorbs outside taps to dismiss; the card sits at the icon's right.
        Box(
            Modifier.fillMaxSize().pointerInput(Unit) {
                // A long press outside the card also dismisses the menu.
                detectTapGestures(onTap = { dismiss() }, onLongPress = { dismiss() })
            },
        ) {
            Box(
                Modifier.offset { val gap = 8.dp.roundToPx(); IntOffset(anchor.right.roundToInt() + gap, anchor.top.roundToInt() - 4.dp.roundToPx()) }
                    .width(210.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(p.surfaceHigher)
                    .pointerInput(Unit) { detectTapGestures { } }, // card taps don't reach the dismiss layer
            ) {
                Column(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                    QuickRow(Icons.Rounded.Check, "Mark Read") { vm.acknowledgeGuild(guildId); dismiss() }
                    QuickRow(Icons.Rounded.Settings, "Server Settings") { vm.nav.push(Route.ServerSettings(guildId)); dismiss() }
                    QuickRow(Icons.Rounded.Notifications, "Notification Settings") { vm.nav.push(Route.ServerSettings(guildId)); dismiss() }
                    QuickRow(Icons.Rounded.PersonAdd, "Invite People") { vm.selectGuild(guildId); vm.inviteDialog = true; dismiss() }
                    QuickRow(Icons.Rounded.Close, if (vm.isMuted(guildId)) "Unmute Server" else "Mute Server") { vm.toggleMute(guildId); dismiss() }
                    // When confirmLeaveGuild is null, this only selects the server and closes the
                    // menu.
                    QuickRow(Icons.Rounded.Logout, "Leave Server") { vm.selectGuild(guildId); vm.confirmLeaveGuild?.let { it(guildId) }; dismiss() }
                }
            }
        }
    }
}

@Composable internal fun QuickRow(icon: ImageVector, label: String, onClick: () -> Unit) {
    val p = DC.p
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 11.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = p.icon)
        Spacer(Modifier.width(10.dp))
        Text(label, color = p.text, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}
