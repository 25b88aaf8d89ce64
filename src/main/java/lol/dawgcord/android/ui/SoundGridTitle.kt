/*
 * Renders one grid cell that holds a section title. The text is 12 sp, semibold and in the
 * palette's muted colour. It has 6 dp of start padding and 10 dp of top padding, with no other
 * layout around it.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.ui.theme.Palette

internal class SoundGridTitle(
    private val palette: Palette,
    private val title: String,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope) {
        Text(
            title,
            color = palette.muted,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(start = 6.dp, top = 10.dp),
        )
    }
}
