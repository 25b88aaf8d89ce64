/*
 * Shows a small progress indicator in the brand color while a push test runs.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import lol.dawgcord.android.ui.theme.Palette

@Composable
fun NotificationsPageSpinner(p: Palette, testing: MutableState<Boolean>) {
    // Reading testing.value during composition makes it redraw when sendTestPush sets the flag to
    // false.
    if (testing.value) CircularProgressIndicator(Modifier.size(18.dp), color = p.brand, strokeWidth = 2.dp)
}
