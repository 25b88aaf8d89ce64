/*
 * Draws a wrapping grid of 36dp role-color swatches: a grey reset swatch that reports 0, one
 * swatch per roleColors entry, and an add button that opens ColorPickerSheet. A 2dp p.header
 * border marks the swatch whose value equals selected, and picks from the grid or the sheet all go
 * out through onPick.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * selected is an RGB int where 0 means the default color; the caller owns it, so the border moves
 * only after the caller updates it from onPick.
 */
@Composable
internal fun RoleColorRow(selected: Int, onPick: (Int) -> Unit) {
    val p = DC.p
    // Only onDismiss clears this, so a pick from the sheet leaves it open.
    var showPicker by remember { mutableStateOf(false) }
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Remove (default color) swatch
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xFF99AAB5))
                .border(if (selected == 0) 2.dp else 0.dp, p.header, RoundedCornerShape(8.dp))
                .clickable { onPick(0) },
            contentAlignment = Alignment.Center,
        ) {
            // The Close icon appears on the reset swatch only while no color is set.
            if (selected == 0) Icon(Icons.Filled.Close, t("Default"), Modifier.size(16.dp), Color.White)
        }
        // OR-ing in 0xFF000000 forces full alpha, e.g. 0x3498DB draws as 0xFF3498DB; a custom
        // color not in roleColors gets no bordered swatch.
        roleColors.forEach { c ->
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(c.toLong() or 0xFF000000))
                    .border(if (selected == c) 2.dp else 0.dp, p.header, RoundedCornerShape(8.dp))
                    .clickable { onPick(c) },
            )
        }
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(p.modStrong)
                .clickable { showPicker = true },
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.Filled.Add, t("Custom Color"), Modifier.size(18.dp), p.icon) }
    }
    if (showPicker) {
        // With no color set, the sheet starts on the reset swatch's grey 0x99AAB5 rather than
        // black.
        ColorPickerSheet(
            initial = if (selected == 0) 0x99AAB5 else selected,
            onDismiss = { showPicker = false },
            onPick = { onPick(it) },
        )
    }
}
