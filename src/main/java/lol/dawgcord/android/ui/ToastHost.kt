package lol.dawgcord.android.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import lol.dawgcord.android.ui.theme.DC

/** The toast the view model holds, as a pill above the bottom edge; it clears itself after a few
 *  seconds, or on a tap. */
@Composable
fun ToastHost(vm: AppViewModel) {
    val p = DC.p
    val text = vm.toast
    // The last text stays drawn while the pill slides out.
    var shown by remember { mutableStateOf("") }
    if (text != null) shown = text
    // Keyed on the text, so a new toast restarts the timer; a toast replaced meanwhile is left alone.
    LaunchedEffect(text) {
        if (text != null) { delay(2800); if (vm.toast == text) vm.toast = null }
    }
    Box(
        Modifier.fillMaxSize().navigationBarsPadding().imePadding().padding(bottom = 72.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        AnimatedVisibility(
            visible = text != null,
            enter = fadeIn() + slideInVertically { it / 2 },
            exit = fadeOut() + slideOutVertically { it / 2 },
        ) {
            Text(
                shown,
                modifier = Modifier
                    .padding(horizontal = 24.dp)
                    .clip(RoundedCornerShape(20.dp))
                    .background(p.surfaceHighest)
                    .clickable { vm.toast = null }
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                color = p.header, fontSize = 14.sp, fontWeight = FontWeight.Medium, textAlign = TextAlign.Center,
            )
        }
    }
}
