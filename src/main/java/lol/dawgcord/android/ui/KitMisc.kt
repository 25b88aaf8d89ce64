package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.HowToReg
import androidx.compose.material.icons.filled.SpaceDashboard
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.DateFormat
import java.util.Date
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Dialog asking for one line of text (a reason, a password…); [onConfirm] gets it. */
@Composable
fun AdminReasonDialog(onDismiss: () -> Unit, onConfirm: (String) -> Unit, title: String = t("Reason"), reasonLabel: String = t("Reason")) {
    val p = DC.p
    var text by rememberSaveable { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        containerColor = p.sheet,
        title = { Text(title, color = p.header, fontWeight = FontWeight.Bold) },
        text = { DTextField(text, { text = it }, null, reasonLabel) },
        confirmButton = { DTextButton(t("Confirm"), { onConfirm(text.trim()) }) },
        dismissButton = { DTextButton(t("Cancel"), onDismiss) },
    )
}

/** Line across the chat with the date of the messages below it. */
@Composable
fun DayDivider(ms: Long) {
    val p = DC.p
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), 0.5.dp, p.border)
        Text(DateFormat.getDateInstance(DateFormat.LONG).format(Date(ms)), Modifier.padding(horizontal = 8.dp),
            color = p.muted, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        HorizontalDivider(Modifier.weight(1f), 0.5.dp, p.border)
    }
}

/** Red line marking where unread messages start. */
@Composable
fun NewDivider() {
    val red = DC.p.notification
    Row(Modifier.fillMaxWidth().padding(start = 16.dp, top = 6.dp, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(Modifier.weight(1f), 1.dp, red)
        Box(Modifier.clip(RoundedCornerShape(topStart = 4.dp, bottomStart = 4.dp)).background(red).padding(horizontal = 6.dp, vertical = 1.dp)) {
            Text(t("NEW"), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
    }
}

@Composable
private fun ListIcon(icon: ImageVector) =
    Icon(icon, null, Modifier.padding(start = 16.dp, end = 12.dp, top = 12.dp, bottom = 12.dp).size(18.dp), tint = DC.p.icon)

/** Leading icons of the "will copy" / "will not copy" lists. */
@Composable fun VoiceChannelEffectSendIcon() = ListIcon(Icons.Filled.SpaceDashboard)
@Composable fun HowToRegIcon() = ListIcon(Icons.Filled.HowToReg)
@Composable fun BlockIcon() = ListIcon(Icons.Filled.Block)
