/*
 * Draws a rounded-square hue-bar marker whose horizontal position follows the hue in hsvState. It
 * must be called with the scope of an enclosing BoxWithConstraints so it knows the bar width.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

private class HueThumb(
    private val hue: Color,
    private val hsvState: MutableState<FloatArray>,
) {
    @Composable
    operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // This reverses the handlers' mapping: hue 180 on a 300dp bar gives 150dp, and the -17dp
        // shift centres the 34dp thumb on that point.
        val x = boxScope.maxWidth * (hsvState.value[0] / 360f)
        Box(
            Modifier
                .offset(x = x - 17.dp)
                .size(34.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(hue)
                .border(3.dp, Color.White, RoundedCornerShape(8.dp)),
        )
    }
}
