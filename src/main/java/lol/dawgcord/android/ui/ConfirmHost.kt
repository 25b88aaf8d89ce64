package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** The confirm dialog the view model holds ([AppViewModel.confirm]). With [ConfirmDialog.input] it
 *  asks for text too and hands what was typed to the action: a dangerous dialog shows the input as
 *  the hint of what to type (a name to match), any other starts the field with it (a value to edit). */
@Composable
fun ConfirmHost(vm: AppViewModel) {
    val d = vm.confirm ?: return
    val p = DC.p
    // Keyed on the dialog, so a new one starts afresh.
    var typed by remember(d) { mutableStateOf(if (d.danger) "" else d.input.orEmpty()) }
    val close = { vm.confirm = null }
    AlertDialog(
        onDismissRequest = close,
        confirmButton = {
            TextButton(onClick = { close(); d.action(typed) }) {
                Text(d.confirm, color = if (d.danger) p.danger else p.brandText, fontWeight = FontWeight.SemiBold)
            }
        },
        dismissButton = {
            TextButton(onClick = close) { Text(t("Cancel"), color = p.brandText, fontWeight = FontWeight.SemiBold) }
        },
        title = { Text(d.title, color = p.header, fontWeight = FontWeight.Bold) },
        text = {
            Column {
                if (d.body.isNotBlank()) Text(d.body, color = p.text, fontSize = 14.sp)
                if (d.input != null) {
                    Spacer(Modifier.height(12.dp))
                    DTextField(typed, { typed = it }, placeholder = if (d.danger) d.input else null, singleLine = true)
                }
            }
        },
        containerColor = p.sheet,
    )
}
