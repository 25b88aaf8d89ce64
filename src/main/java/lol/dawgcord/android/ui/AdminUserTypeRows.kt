/*
 * Draws one radio row per violation option, in the order of classificationOptions. A row is
 * selected when typeState holds its code, and tapping it writes that code into typeState, so
 * exactly the stored code shows as chosen.
 */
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
        for ((t, label) in classificationOptions)
            RadioRow(
                label = t(label),
                selected = typeState.value == t,
                onClick = remember(t) { { typeState.value = t } },
            )
    }
}

// Violation types an admin can file, one code per kind (the codes classificationName reads).
private val classificationOptions = listOf(
    3030 to "Spam", 220 to "Hateful conduct", 290 to "Harassment and bullying", 210 to "Violent content",
    100 to "Sexual content", 711 to "Impersonation", 720 to "Ban evasion", 4010 to "Fraud and scams",
    240 to "Illicit goods", 3010 to "Malicious conduct",
)
