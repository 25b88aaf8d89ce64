/*
 * Builds a pointer handler for a message row that follows a leftward horizontal drag, slides the
 * row, and on release may start a reply or an edit. The distance pulled sets the shared stage (0
 * none, 1 small, 2 hard), with a haptic tick each time it rises. During the drag the offset is
 * snapped, and afterwards it springs back to zero.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.awaitHorizontalTouchSlopOrCancellation
import androidx.compose.foundation.gestures.horizontalDrag
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import lol.dawgcord.android.data.Message

internal fun messageItemSwipeHandler(
    vm: AppViewModel,
    scope: CoroutineScope,
    m: Message,
    canReply: Boolean,
    canEdit: Boolean,
    stage: MutableState<Int>,
    hard: Float,
    small: Float,
    haptic: HapticFeedback,
    offset: Animatable<Float, AnimationVector1D>,
): PointerInputEventHandler {
    return PointerInputEventHandler {
        // The settings are read when the handler starts; if both are off, it returns at once and
        // handles no gestures.
        if (!vm.swipeToReply && !vm.swipeToEdit) {
        } else awaitEachGesture {
            val down = awaitFirstDown(requireUnconsumed = false)
            var total = 0f
            val drag = awaitHorizontalTouchSlopOrCancellation(down.id) { ch, delta ->
                if (delta < 0f && (canReply || canEdit)) { ch.consume(); total = delta }
            }
            // The gesture goes on only for a leftward pull past touch slop by a row that allows
            // reply or edit.
            if (drag == null || total >= 0f) return@awaitEachGesture
            stage.value = 0
            horizontalDrag(drag.id) { ch ->
                total = (total + ch.position.x - ch.previousPosition.x).coerceAtMost(0f)
                ch.consume()
                val s = -total
                // past the hard threshold the row follows the finger at a quarter of the speed
                val vis = if (s < hard) s else hard + (s - hard) * 0.25f
                // With hard 100 and a 140 pull, the row is drawn at -110.
                scope.launch { offset.snapTo(-vis) }
                // Stage 2 needs both edit permission and its setting, while stage 1 needs either
                // action to be allowed and enabled.
                val next = when {
                    s >= hard && canEdit && vm.swipeToEdit -> 2
                    s >= small && ((canReply && vm.swipeToReply) || (canEdit && vm.swipeToEdit)) -> 1
                    else -> 0
                }
                // Feedback fires only on a rise, so backing off below a threshold is silent.
                if (next > stage.value) haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
                stage.value = next
            }
            // Read, then reset before the actions run, so observers see 0 again once the finger
            // lifts.
            val triggered = stage.value; stage.value = 0
            scope.launch { offset.animateTo(0f, spring(dampingRatio = 0.75f, stiffness = 400f)) }
            when {
                triggered == 2 -> startEdit(vm, m)
                triggered == 1 && canReply && vm.swipeToReply -> startReply(vm, m)
                // Stage 1 falls back to edit when reply is not allowed or not enabled.
                triggered == 1 && canEdit -> startEdit(vm, m)
            }
        }
    }
}
