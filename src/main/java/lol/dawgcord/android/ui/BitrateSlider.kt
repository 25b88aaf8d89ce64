/*
 * Shows the current bitrate as a whole-kbps label above a slider that writes each drag value into
 * the shared float state, limited to 8 to 96 kbps and disabled unless canManage is true.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.ui.theme.Palette

@Composable
internal fun ColumnScope.BitrateSlider(p: Palette, bitrate: MutableFloatState, canManage: Boolean) {
    Column(Modifier.padding(16.dp)) {
        // toInt truncates, so 64.9 is shown as 64 kbps, the same whole number the save step
        // compares and sends.
        Text("${bitrate.floatValue.toInt()} kbps", color = p.header, fontWeight = FontWeight.SemiBold)
        Slider(
            enabled = canManage,
            value = bitrate.floatValue,
            onValueChange = { bitrate.floatValue = it },
            valueRange = 8f..96f,
            colors = SliderDefaults.colors(thumbColor = p.brand, activeTrackColor = p.brand)
        )
    }
}
