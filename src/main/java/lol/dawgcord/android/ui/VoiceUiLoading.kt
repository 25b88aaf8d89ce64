/*
 * Shows the shared Loading indicator as content of a column scope.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

@Composable
internal fun ColumnScope.VoiceUiLoading() {
    Loading()
}
