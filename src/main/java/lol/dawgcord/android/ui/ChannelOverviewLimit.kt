/*
 * Displays and edits a channel's user limit with a slider bound to a float state the caller owns,
 * where zero means no limit.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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

import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.Palette

@Composable
fun ChannelOverviewLimit(palette: Palette, limit: MutableFloatState, canManage: Boolean) {
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.padding(16.dp)) {
        // The float is truncated with toInt, so 0.9 still reads as No limit and 12.7 reads as 12
        // users.
        Text(if (limit.floatValue.toInt() == 0) t("No limit") else plural(limit.floatValue.toInt(), "%d user", "%d users"), color = palette.header, fontWeight = FontWeight.SemiBold)
        // With no steps set, the slider is continuous, so the caller's state can hold fractions
        // from 0 to 99. When canManage is false the slider is disabled but still shows the value.
        Slider(value = limit.floatValue, onValueChange = { limit.floatValue = it }, enabled = canManage, valueRange = 0f..99f, colors = SliderDefaults.colors(thumbColor = palette.brand, activeTrackColor = palette.brand))
    }
}
