/*
 * Lists four appeal reasons as radio rows and stores the index of the picked one in a state owned
 * by the caller.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.Composable
import lol.dawgcord.android.i18n.t

@Composable internal fun androidx.compose.foundation.layout.ColumnScope.StandingReasons(
    signal: androidx.compose.runtime.MutableState<Int>,
) {
    val reasons = listOf(
        t("I didn't break the rules"),
        t("The decision was too strict or unfair"),
        t("I disagree with the penalty"),
        t("Something else"),
    )
    // The value stored is the list position, so "Something else" stores 3; reordering this list
    // changes which number a row stores.
    reasons.forEachIndexed { index, reason ->
        RadioRow(reason, selected = signal.value == index, {
            signal.value = index
        })
    }
}
