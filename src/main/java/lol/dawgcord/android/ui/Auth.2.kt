/*
 * Builds the top section of an authentication screen as one full-width column: a back button that
 * calls onBack, a centered bold title, an optional muted instruction line and a fixed bottom gap.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Back arrow + bold title + a muted instruction line. */
@Composable
internal fun AuthHeader(title: String, instruction: String?, onBack: () -> Unit) {
    val p = DC.p
    Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        // Only the button takes the status-bar inset, and because it comes first, everything below
        // it in the column also sits under the status bar.
        IconButton(onClick = onBack, modifier = Modifier.statusBarsPadding()) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = t("Back"), tint = p.iconStrong)
        }
        Spacer(Modifier.height(8.dp))
        // The column aligns children to the start, so fillMaxWidth is what lets TextAlign.Center
        // actually center the title.
        Text(title, modifier = Modifier.fillMaxWidth(), color = p.header, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
        // A null instruction adds nothing, not even its 6dp top padding, so the 24dp spacer
        // follows the title directly.
        if (instruction != null) {
            Text(instruction, modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 6.dp, end = 24.dp), color = p.muted, fontSize = 15.sp, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(24.dp))
    }
}
