package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventTimeoutCancellationException
import kotlinx.coroutines.CancellationException

/** A tap clicks; a long press opens the options menu, and dragging on from there reorders and drops on a guild or folder. */
internal suspend fun AwaitPointerEventScope.awaitRailGesture(
    onClick: () -> Unit, haptic: HapticFeedback, guildId: String, state: RailDragState,
    vm: AppViewModel, pressed: MutableState<Boolean>, mine: MutableState<Rect>,
) {
    // requireUnconsumed = false lets the press start even when a child has already consumed the
    // down event.
    val down = awaitFirstDown(requireUnconsumed = false)
    pressed.value = true
    // 0 = long press, 1 = released before the timeout (click), 2 = cancelled
    var phase = 0
    try {
        // On a timeout, withTimeout throws PointerEventTimeoutCancellationException, so phase
        // stays 0 (long press). An up before the timeout gives 1, a cancel gives 2.
        withTimeout(viewConfiguration.longPressTimeoutMillis) {
            phase = if (waitForUpOrCancellation() != null) 1 else 2
        }
    } catch (e: PointerEventTimeoutCancellationException) {
        phase = 0
    }
    pressed.value = false
    if (phase == 1) {
        onClick()
        return
    }
    if (phase == 2) return
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    RailUi.menu = guildId to mine.value
    var grabbed = false
    // Pointer position is the pill's top-left plus the touch offset inside it. Each move delta
    // then shifts it.
    var bitmap = mine.value.topLeft + down.position
    var total = 0f
    val slop = viewConfiguration.touchSlop
    try {
        while (true) {
            val event = awaitPointerEvent()
            // If the original pointer vanishes from the event, the gesture ends with no drop.
            val c = event.changes.firstOrNull { it.id == down.id } ?: break
            val d = c.position - c.previousPosition
            c.consume(); if (!c.pressed) break
            bitmap += d; total += d.getDistance()
            // total is the path length travelled, not the net displacement. The menu stays open until
            // it passes touch slop, and only then does dragging start.
            if (!grabbed && total > slop) {
                grabbed = true; RailUi.menu = null
                state.grab = down.position; state.dragging = guildId
            }
            if (grabbed) state.update(bitmap)
        }
    } catch (e: CancellationException) {
        // Autoscroll can carry the held server off the rail, which cancels this gesture: the drag
        // ends there, with no drop.
        if (grabbed) { state.dragging = null; state.target = null }
        throw e
    }
    // Releasing without a grab leaves the long-press menu open.
    if (grabbed) {
        val drop = state.target
        state.dragging = null; state.target = null
        if (drop != null) { haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove); vm.dropOnRail(guildId, drop) }
    }
}
