/*
 * Serves as the item content lambda of a lazy list of theme swatches. Each call looks up the
 * choice at the given index and compares it to the selected one. It then draws a clickable tile
 * whose click applies that choice through the view model.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.ui.theme.Palette

// One theme swatch: a 64x84 rounded tile filled with the theme's swatch; the selected theme gets a
// 3dp brand border and 4dp inset, the others a 1dp neutral border and no inset.
internal class AppThemeItemContent(
    private val items: List<ThemeChoice>,
    private val selected: ThemeChoice,
    private val palette: Palette,
    private val vm: AppViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        with(scope) {
            // index comes from the lazy list, so it must stay within items' bounds or the lookup
            // throws.
            val t = items[index]
            val sel = t == selected
            // Modifier order matters: the outer clip and border draw the frame, then padding
            // insets the inner clip, swatch fill and click area. So a selected tile shows its
            // swatch 4dp in from each edge, while an unselected one fills the whole tile. The
            // remembered handler keyed on t and vm stays the same object across recompositions.
            Box(
                Modifier
                    .size(64.dp, 84.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .border(
                        if (sel) 3.dp else 1.dp,
                        if (sel) palette.brand else palette.border,
                        RoundedCornerShape(14.dp),
                    )
                    .padding(if (sel) 4.dp else 0.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(t.swatch)
                    .clickable(onClick = remember(t, vm) { ThemeChoiceClick(t, vm) }),
            )
        }
    }
}
