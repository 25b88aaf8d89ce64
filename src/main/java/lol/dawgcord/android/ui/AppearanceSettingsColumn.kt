/*
 * Draws a settings panel for text zoom and the classic chat text size. The zoom value lives in a
 * caller-owned MutableFloatState that the minus and plus buttons, the slider and the reset button
 * all write to. Each of these also stores the value as the local pref "fontScale", except that the
 * slider stores it only when a drag ends. Zoom stays within 0.75 to 1.5, through clamping on the
 * buttons and the slider's valueRange.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Slider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Locale
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/**
 * Because zoomState is passed in, the caller reads every change as it happens, including each step
 * of a slider drag that is not yet saved.
 */
@Composable
fun AppearanceSettingsColumn(
    model: AppViewModel,
    p: Palette,
    zoomState: MutableFloatState
) {
    androidx.compose.foundation.layout.Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The weighted label fills the spare width and pushes the percentage to the right edge.
        // For example, 1.0625 shows as "106.25%" and 1.0 turns "100.00" into "100%".
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            androidx.compose.material3.Text(
                text = t("Zoom level"),
                modifier = Modifier.weight(1f),
                color = p.header,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            // Zoom as a percentage, without trailing zeros or a dangling decimal point
            androidx.compose.material3.Text(
                text = "${String.format(Locale.ROOT, "%.2f", zoomState.floatValue * 100).trimEnd('0').trimEnd('.')}%",
                color = p.muted,
                fontSize = 14.sp
            )
        }
        androidx.compose.foundation.layout.Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The step of 0.0625 is exact in a float, so four presses from 1.0 land exactly on
            // 0.75.
            CircleAction(
                icon = Icons.Filled.Remove,
                contentDescription = t("Smaller"),
                onClick = remember(model) {
                    {
                        // Clamping catches values left off the step grid by the slider, for
                        // example 0.8 - 0.0625 = 0.7375, which becomes 0.75.
                        zoomState.floatValue = (zoomState.floatValue - 0.0625f).coerceAtLeast(0.75f)
                        // The pref is saved after clamping, so the stored value matches the one
                        // shown.
                        model.setLocalPref("fontScale", zoomState.floatValue)
                    }
                },
                size = 36.dp
            )
            // onValueChange only updates the state, so a drag writes the pref once, in
            // onValueChangeFinished.
            Slider(
                value = zoomState.floatValue,
                onValueChange = remember {
                    { v: Float -> zoomState.floatValue = v }
                },
                modifier = Modifier
                    .weight(1f)
                    .padding(horizontal = 8.dp),
                valueRange = 0.75f..1.5f,
                onValueChangeFinished = remember(model) {
                    { model.setLocalPref("fontScale", zoomState.floatValue) }
                },
                colors = SliderDefaults.colors(
                    thumbColor = p.brand,
                    activeTrackColor = p.brand
                )
            )
            CircleAction(
                icon = Icons.Filled.Add,
                contentDescription = t("Bigger"),
                onClick = remember(model) {
                    {
                        // This is the mirror of the minus button, for example 1.45 + 0.0625 =
                        // 1.5125, which becomes 1.5.
                        zoomState.floatValue = (zoomState.floatValue + 0.0625f).coerceAtMost(1.5f)
                        model.setLocalPref("fontScale", zoomState.floatValue)
                    }
                },
                size = 36.dp
            )
        }
        DButton(
            text = t("Reset to default"),
            onClick = remember(model) {
                {
                    zoomState.floatValue = 1.0f
                    model.setLocalPref("fontScale", 1.0f)
                }
            },
            kind = ButtonKind.SECONDARY,
            modifier = Modifier.fillMaxWidth(),
            fullWidth = true
        )
        RowDivider(16.dp)
        // The switch state comes from DC.classicText, not from local state; toggling it only saves
        // the "classicText" pref.
        SwitchRow(
            label = t("Classic chat text size"),
            checked = DC.classicText,
            onToggle = remember(model) { { on: Boolean -> model.setLocalPref("classicText", on) } },
            hint = t("When enabled uses a slightly smaller font size for the chat text.")
        )
    }
}
