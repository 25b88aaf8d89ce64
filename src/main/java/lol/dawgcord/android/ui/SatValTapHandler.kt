/*
 * Sets saturation and value from a single tap on the square, with the same mapping as the drag
 * handler.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class SatValTapHandler(
    private val hsvState: MutableState<FloatArray>,
    private val hexState: MutableState<String>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A tap at the top-left corner gives s = 0 and v = 1, and one at the bottom-right gives s
        // = 1 and v = 0.
        detectTapGestures(
            onTap = { offset ->
                setHsv(
                    hsvState, hexState,
                    s = offset.x / size.width,
                    v = 1f - (offset.y / size.height),
                )
            },
        )
    }
}
