/*
 * Waits until the pointer lifts or the gesture is cancelled, and writes which one happened into
 * the caller's shared `Ref.IntRef`.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import kotlin.jvm.internal.Ref

internal suspend fun AwaitPointerEventScope.awaitTapRelease(
    // 1 = pointer lifted, 2 = cancelled.
    result: Ref.IntRef,
) {
    val change = waitForUpOrCancellation()
    if (change != null) {
        result.element = 1
        // Consuming the lift marks it handled for other pointer handlers.
        change.consume()
    } else {
        result.element = 2
    }
}
