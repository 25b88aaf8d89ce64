/*
 * Renders a contrast control with a percentage label, a reset link and a slider, all reading and
 * writing the caller's contrast state. Dragging changes that state on each move, but the value
 * only reaches vm.setLocalPref under the key "contrast" on release or on reset.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
fun ColumnScope.ContrastSettingsContent(
    vm: AppViewModel,
    palette: Palette,
    contrast: MutableFloatState
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Shows the multiplier as a whole percent, truncated: 1.237 becomes 123%. The weight
            // makes the label fill the row, which pushes the reset link to the end.
            Text(
                text = "${(contrast.floatValue * 100).toInt()}%",
                modifier = Modifier.weight(1f),
                color = palette.header,
                fontWeight = FontWeight.SemiBold,
            )
            // Exact float comparison: the link hides only at exactly 1.0, the value the reset
            // writes.
            if (contrast.floatValue != 1.0f) {
                Text(
                    text = t("Reset to default"),
                    modifier = Modifier.clickable {
                        // Sets both the visible state and the stored pref, because a reset never
                        // triggers the slider's onValueChangeFinished.
                        contrast.floatValue = 1.0f
                        vm.setLocalPref("contrast", 1f)
                    },
                    color = palette.brandText,
                    fontSize = 14.sp
                )
            }
        }
        // Continuous range from 1.0 (100%) to 2.0 (200%), with steps = 0 meaning no snapping, so
        // contrast cannot go below the default.
        Slider(
            value = contrast.floatValue,
            onValueChange = { contrast.floatValue = it },
            colors = SliderDefaults.colors(
                thumbColor = palette.brand,
                activeTrackColor = palette.brand
            ),
            valueRange = 1f..2f,
            steps = 0,
            // Persist only once the user releases the slider
            onValueChangeFinished = {
                vm.setLocalPref("contrast", contrast.floatValue)
            },
            enabled = true
        )
    }
}
