/*
 * Draws a fixed-size preview cell for every font whose inPicker flag is set, each showing sample
 * text rendered in that font. The cell matching the current fontId gets a brand-colored border.
 * Tapping a cell copies its font id into the shared style state, leaving the other style fields
 * unchanged, then calls close.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.ui.theme.Palette

// ─── FONT PICKER CELLS ───────────────────────────────────────────────────────

internal class NameStyleScreenFonts(
  private val palette: Palette,
  private val style: MutableState<NameStyle>,
  private val close: () -> Unit,
) {
  @Composable
  operator fun FlowRowScope.invoke() {
	for (f in NameStyles.fonts.filter { it.inPicker }) {
	  val selected = f.id == style.value.fontId
	  val sh = RoundedCornerShape(12.dp)
	  Box(
		Modifier
		  .size(74.dp, 58.dp)
		  .clip(sh)
		  .background(palette.surfaceHigher)
		  .then(if (selected) Modifier.border(2.dp, palette.brand, sh) else Modifier)
		  .clickable {
			style.value = style.value.copy(fontId = f.id)
			close()
		  },
		contentAlignment = Alignment.Center
	  ) {
		// The preview builds a separate NameStyle holding this font id and an empty color list, so
		// each sample shows the font rather than the user's current colors.
		Text(
		  "Gg",
		  color = palette.header,
		  style = NameStyle(f.id, 1, emptyList()).applyTo(TextStyle(fontSize = 22.sp), palette.header, 22.sp)
		)
	  }
	}
  }
}
