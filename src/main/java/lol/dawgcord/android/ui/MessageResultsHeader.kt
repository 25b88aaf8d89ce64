/*
 * Renders the muted, semibold count line above message results, reading the total from shared
 * mutable state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.ui.theme.Palette

class MessageResultsHeader(private val palette: Palette, private val totalState: MutableState<Int>) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the state inside the composable makes this header recompose whenever the shared
        // total changes.
        val total = totalState.value
        // The count goes to plural with a singular and a plural pattern, each with a %d slot for
        // the number.
        Text(
            text = plural(total, "%d Result", "%d Results"),
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = palette.muted,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
