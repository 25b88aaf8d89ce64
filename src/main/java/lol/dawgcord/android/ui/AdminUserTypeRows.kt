package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import lol.dawgcord.android.i18n.t

internal class AdminUserTypeRows(
    private val typeState: MutableState<Int>,
) {
    @Composable
    fun invoke(it: ColumnScope) {
        // Here t is the Int option value. Int has no invoke, so t(label) still calls the
        // translation function.
        for ((t, label) in classificationOptions)
            RadioRow(
                label = t(label),
                selected = typeState.value == t,
                onClick = remember(t) { { typeState.value = t } },
            )
    }
}
