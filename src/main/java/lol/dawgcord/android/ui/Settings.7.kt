package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.ClosedFloatingPointRange
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun VolumeSlider(
    label: String,
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (Float) -> Unit,
    subtitle: String? = null,
) {
    val p = DC.p

    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) takes the leftover width, pushing the percentage to the row's end.
            Text(
                label,
                color = p.header,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.weight(1f)
            )
            // Shows value times 100 truncated toward zero, not its share of range: 0.755 gives
            // "75%", and a range reaching 1.5 can show "150%".
            Text(
                "${(100 * value).toInt()}%",
                color = p.muted,
                fontSize = 14.sp
            )
        }

        subtitle?.let {
            Text(
                it,
                color = p.muted,
                fontSize = 13.sp
            )
        }

        // Reports the final value once the user releases the slider. A press on the track changes
        // the value and finishes at once, before value comes back through composition, so the
        // callback reads the last value the slider gave out.
        val latest = remember { mutableFloatStateOf(value) }.apply { floatValue = value }
        val finishedCallback = remember(onValueChangeFinished) {
            { onValueChangeFinished(latest.floatValue) }
        }

        // The slider is controlled: the thumb moves only if the caller feeds the new value back
        // through value.
        Slider(
            value = value,
            onValueChange = { latest.floatValue = it; onValueChange(it) },
            valueRange = range,
            onValueChangeFinished = finishedCallback,
            colors = SliderDefaults.colors(
                thumbColor = p.brand,
                activeTrackColor = p.brand
            )
        )
    }
}
