/*
 * Shows a gradient swatch for each color template, taken from prismTemplates when count is at
 * least 5 and from gradientTemplates otherwise. A swatch is outlined when the first count colors
 * of the current style equal its list. Tapping replaces the style's colors with that template and
 * does not close anything.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.NameStyle
import lol.dawgcord.android.ui.theme.Palette

// ─── COLOR SWATCHES ──────────────────────────────────────────────────────────

internal class NameStyleScreenSwatches(
  private val count: Int,
  private val palette: Palette,
  private val style: MutableState<NameStyle>,
) {
  @Composable
  operator fun FlowRowScope.invoke() {
	for (colors in (if (count >= 5) NameStyles.prismTemplates else NameStyles.gradientTemplates)) {
	  // With count 3 and a style holding four colors, only the first three are compared, so the
	  // extra trailing color does not stop a three-color template from matching.
	  val selected = style.value.colors.take(count) == colors
	  val sh = RoundedCornerShape(10.dp)
	  // Template colors are RGB; force full opacity
	  val brush = Brush.horizontalGradient(colors.map { Color(0xFF000000 or (it.toLong() and 0xFFFFFF)) })
	  Box(
		Modifier
		  .size(64.dp, 32.dp)
		  .clip(sh)
		  .background(brush)
		  .then(if (selected) Modifier.border(2.dp, palette.header, sh) else Modifier)
		  .clickable {
			val base = style.value
			style.value = base.copy(colors = colors)
		  }
	  )
	}
  }
}
