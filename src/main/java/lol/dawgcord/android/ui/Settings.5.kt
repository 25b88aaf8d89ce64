/*
 * Turns each base theme into a translated label and draws a card with a slider for the app font
 * scale. The slider keeps its own local value while it is dragged, and the view model receives the
 * value only when the drag ends.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.BaseTheme
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/**
 * The when has no else branch, so every BaseTheme value needs its own branch here.
 */
fun themeName(b: BaseTheme): String = when (b) {
    BaseTheme.LIGHT -> t("Light")
    BaseTheme.ASH -> t("Ash")
    BaseTheme.DARK -> t("Dark")
    BaseTheme.ONYX -> t("Onyx")
}

@Composable
internal fun FontScaleSlider(model: AppViewModel) {
    val p: Palette = DC.p
    // Read from DC.fontScale once. Later changes to DC.fontScale do not reach this state while the
    // composable stays in place.
    var scale by remember { mutableFloatStateOf(DC.fontScale) }
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(p.card)
            .padding(16.dp)
    ) {
        // The weighted spacers center the percentage between the small and large "A" labels.
        Row {
            Text("A", color = p.muted, fontSize = 12.sp)
            Spacer(Modifier.weight(1f))
            // Truncates instead of rounding, so a scale of 1.2 shows as 120% or slightly less.
            Text(
                "${(scale * 100).toInt()}%",
                color = p.header,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.weight(1f))
            Text("A", color = p.muted, fontSize = 22.sp)
        }
        // Six steps split 0.8 to 1.5 into seven 0.1 intervals.
        Slider(
            value = scale,
            onValueChange = { scale = it },
            valueRange = 0.8f..1.5f,
            steps = 6,
            // Persist the preference only once the drag ends.
            onValueChangeFinished = { model.setLocalPref("fontScale", scale) },
            colors = SliderDefaults.colors(thumbColor = p.brand, activeTrackColor = p.brand),
        )
    }
}
