/*
 * Converts horizontal drags on a hue bar into a hue angle for setHsv, at the drag start and on
 * every move.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class HueDragHandler(
    private val hsvState: MutableState<FloatArray>,
    private val hexState: MutableState<String>,
) : PointerInputEventHandler {
    /**
     * x is divided by the bar width and scaled to degrees, so on a 300px bar x = 75 gives 90. Each
     * move is consumed so other gesture detectors treat it as handled.
     */
    override suspend fun PointerInputScope.invoke() {
        // Hue follows x across 0..360; saturation and value keep their defaults.
        detectDragGestures(
            onDragStart = { offset ->
                setHsv(hsvState, hexState, (offset.x / size.width) * 360f)
            },
            onDrag = { change, _ ->
                change.consume()
                setHsv(hsvState, hexState, (change.position.x / size.width) * 360f)
            },
        )
    }
}
