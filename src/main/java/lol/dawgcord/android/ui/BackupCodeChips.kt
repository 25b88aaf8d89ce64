/*
 * Lays out one monospace chip per backup code in a flow row, showing each code as dash-joined
 * groups of four characters and muting and striking through codes flagged as used.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import lol.dawgcord.android.ui.theme.Palette

/** Chip grid of backup codes, grouped by 4 characters; used codes are struck through. */
@Composable
internal fun FlowRowScope.BackupCodeChips(list: List<Pair<String, Boolean>>, palette: Palette) {
    // Each pair is a code and its used flag; list order sets chip order.
    for ((code, used) in list) {
        // Example: "1234567890" becomes "1234-5678-90"; the last group can be shorter than four.
        val formatted = code.chunked(4).joinToString("-")
        // Equal weight makes the chips in one row share its width evenly.
        Text(
            formatted,
            modifier = Modifier
                .weight(1f)
                .clip(RoundedCornerShape(10.dp))
                .background(palette.input)
                .padding(10.dp),
            color = if (used) palette.muted else palette.header,
            fontSize = 15.sp,
            fontFamily = FontFamily.Monospace,
            textDecoration = if (used) TextDecoration.LineThrough else null,
            textAlign = TextAlign.Center,
        )
    }
}
