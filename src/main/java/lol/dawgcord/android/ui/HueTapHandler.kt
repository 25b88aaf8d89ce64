/*
 * Sets the hue from where a single tap lands on the hue bar, using the same x-to-degrees mapping
 * as the drag handler.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private class HueTapHandler(
    private val hsvState: MutableState<FloatArray>,
    private val hexState: MutableState<String>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // A tap at the right edge gives 360 and one at the left edge gives 0.
        detectTapGestures(
            onTap = { offset ->
                setHsv(hsvState, hexState, (offset.x / size.width) * 360f)
            },
        )
    }
}
