/*
 * Draws a percentage label above a 0 to 1 slider, both bound to a MutableFloatState supplied by
 * the caller. Dragging writes only that state, so the label and thumb follow right away. The value
 * is saved with vm.setLocalPref under "saturation" only when the drag ends.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.ui.theme.Palette

internal class AccessibilityPageSaturationSlider(
    private val palette: Palette,
    private val vm: AppViewModel,
    private val state: MutableFloatState
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The fraction is shown as a truncated whole percent, so 0.456 becomes 45.6 and shows
            // as 45%.
            Text(
                "${(state.floatValue * 100).toInt()}%",
                color = palette.header,
                fontWeight = FontWeight.SemiBold
            )
            Slider(
                state.floatValue,
                remember { { v: Float -> state.floatValue = v } },
                valueRange = 0f..1f,
                onValueChangeFinished = remember(vm) {
                    {
                        // This reads state when the drag finishes, so one save stores the final
                        // position instead of one save per movement.
                        vm.setLocalPref(
                            "saturation",
                            state.floatValue
                        )
                    }
                },
                colors = SliderDefaults.colors(
                    thumbColor = palette.brand,
                    activeTrackColor = palette.brand
                )
            )
        }
    }
}
