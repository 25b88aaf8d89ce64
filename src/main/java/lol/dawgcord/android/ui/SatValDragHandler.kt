/*
 * Maps drags over a saturation/value square to saturation and value fractions for setHsv, at the
 * drag start and on every consumed move.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class SatValDragHandler(
    private val hsvState: MutableState<FloatArray>,
    private val hexState: MutableState<String>,
) : PointerInputEventHandler {
    /**
     * y is flipped so the top edge gives v = 1 and the bottom edge gives 0. On a 200x100px area, a
     * point at (50, 25) gives s = 0.25 and v = 0.75.
     */
    override suspend fun PointerInputScope.invoke() {
        // Saturation follows x, value follows inverted y; hue keeps its default.
        detectDragGestures(
            onDragStart = { offset ->
                setHsv(
                    hsvState, hexState,
                    s = offset.x / size.width,
                    v = 1f - (offset.y / size.height),
                )
            },
            onDrag = { change, _ ->
                change.consume()
                setHsv(
                    hsvState, hexState,
                    s = change.position.x / size.width,
                    v = 1f - (change.position.y / size.height),
                )
            },
        )
    }
}
