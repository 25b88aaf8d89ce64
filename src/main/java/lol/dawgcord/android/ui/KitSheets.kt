/*
 * Wraps the Material 3 ModalBottomSheet in the app's palette colours and offers three ways to use
 * it: a plain sheet that calls whichever dismiss callback is set, a titled variant built on it,
 * and a sheet whose body animates between values chosen by a target. Both sheets set
 * skipPartiallyExpanded, so they open straight to full height. MorphingSheet gives its body a
 * close callback that runs the hide animation first and reports dismissal only afterwards.
 * SheetAction supplies the tappable lines placed inside these sheets.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch
import lol.dawgcord.android.ui.theme.DC

/** The app's bottom sheet. [onClose] is another name for [onDismiss]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DSheet(onDismiss: (() -> Any?)? = null, onClose: (() -> Any?)? = null, content: @Composable ColumnScope.() -> Unit) {
    val p = DC.p
    // onDismiss wins when both callbacks are set. With neither set, a swipe or scrim tap still
    // requests dismissal but nothing is called.
    ModalBottomSheet(
        onDismissRequest = { (onDismiss ?: onClose)?.invoke() },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = p.sheet, contentColor = p.text, scrimColor = p.scrim,
    ) {
        // navigationBarsPadding keeps the last line above the system navigation bar, and the extra
        // 8 dp adds space below it.
        Column(Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 8.dp), content = content)
    }
}

/** [DSheet] with a title line. */
@Composable
fun BottomSheet(title: String, onDismissRequest: () -> Unit, content: @Composable ColumnScope.() -> Unit) = DSheet(onDismissRequest) {
    // The title is the first child of the sheet's Column, and the caller's content follows it in
    // the same ColumnScope.
    Text(title, Modifier.padding(horizontal = 16.dp, vertical = 8.dp), color = DC.p.header, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    content()
}

/**
 * A sheet whose body changes with [target] (falling back to [fallback]); the change is animated
 * per [keyOf]. [content] gets the value and a close callback that hides the sheet first.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun <T> MorphingSheet(
    target: T?,
    fallback: T,
    keyOf: (T) -> Any,
    positionKey: String,
    onDismiss: () -> Unit,
    maxHeightFraction: Float = 0.9f,
    content: @Composable (T, () -> Unit) -> Unit,
) {
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // close launches hide() in the remembered scope and calls onDismiss from invokeOnCompletion.
    // So onDismiss runs once the slide-down has ended, and also if that coroutine is cancelled,
    // because completion fires either way.
    val close: () -> Unit = { scope.launch { state.hide() }.invokeOnCompletion { onDismiss() } }
    // Caps the body height as a share of the screen. For example, an 800 dp tall screen with the
    // default 0.9 gives 720 dp.
    val maxH = LocalConfiguration.current.screenHeightDp.dp * maxHeightFraction
    // A swipe or scrim tap calls onDismiss directly, without going through close.
    ModalBottomSheet(onDismiss, sheetState = state, containerColor = DC.p.sheet, contentColor = DC.p.text, scrimColor = DC.p.scrim) {
        // When positionKey changes, key() drops the AnimatedContent and its state, so the new body
        // starts fresh instead of animating from the old one.
        key(positionKey) {
            // A null target shows fallback. The body animates only when keyOf of the new value
            // differs from the old value's key, so values with equal keys update in place.
            AnimatedContent(target ?: fallback, Modifier.heightIn(max = maxH).navigationBarsPadding(), contentKey = keyOf, label = "sheet") {
                Column { content(it, close) }
            }
        }
    }
}

/** An action line in a sheet: icon and label, red when [danger]/[destructive]. */
@Composable
fun SheetAction(
    label: String = "",
    icon: ImageVector? = null,
    onClick: () -> Any? = {},
    danger: Boolean = false,
    title: String? = null,
    destructive: Boolean = false,
) {
    val p = DC.p
    // c colours only the label. The icon repeats the same danger test to choose between the danger
    // and icon colours.
    val c = if (danger || destructive) p.danger else p.text
    Row(
        Modifier.fillMaxWidth().clickable { onClick() }.padding(horizontal = 20.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) { Icon(icon, null, Modifier.size(22.dp), tint = if (danger || destructive) p.danger else p.icon); Spacer(Modifier.width(16.dp)) }
        // title, when given, replaces label.
        Text(title ?: label, color = c, fontSize = 16.sp, fontWeight = FontWeight.Medium)
    }
}
