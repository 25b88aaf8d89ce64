/*
 * Draws a round marker over the saturation/value square at the point stored in hsvState, reading
 * index 1 as saturation and index 2 as value. Because it reads that state during composition, the
 * marker redraws whenever the state changes.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.unit.dp

private class SatValThumb(
    private val color: Color,
    private val hsvState: MutableState<FloatArray>,
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        val x = boxScope.maxWidth * hsvState.value[1]
        // Value is inverted as in the handlers, so s = 0.25 and v = 0.75 in a 200x100dp box put
        // the point at (50dp, 25dp).
        val y = boxScope.maxHeight * (1f - hsvState.value[2])
        // Centre the 22dp thumb on the selected point.
        Box(
            Modifier
                .offset(x - 11.dp, y - 11.dp)
                .size(22.dp)
                .clip(CircleShape)
                .background(color)
                .border(3.dp, Color.White, CircleShape),
        )
    }
}
