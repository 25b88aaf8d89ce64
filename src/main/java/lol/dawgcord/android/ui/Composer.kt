/*
 * Renders a rounded card that asks for the end-to-end encryption password and hands it to the view
 * model's unlockE2ee. The text shows model.e2eeMessage when set and otherwise a translated default
 * prompt. The typed password lives only in this composable's remembered state. The field's
 * keyboard submit and the Unlock button both pass its current value. The button's loading flag
 * follows model.e2eeBusy.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/**
 * Shows the end-to-end encryption notice with a password field and an unlock button.
 */
@Composable
internal fun UnlockNotice(model: AppViewModel) {
    // Password typed by the user; submitting it (via the field or the button) unlocks E2EE.
    var pw by remember { mutableStateOf("") }
    val p = DC.p
    // The outer 12dp padding is applied before the clip and background, so it leaves a margin
    // outside the card. The later 16dp padding insets the content inside the filled shape.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(12.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(p.modSubtle)
            .padding(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A null content description leaves the lock icon out of accessibility announcements,
            // since the message text beside it carries the meaning.
            Icon(Icons.Filled.Lock, null, Modifier.size(20.dp), tint = p.muted)
            Spacer(Modifier.width(10.dp))
            // A non-null e2eeMessage replaces the default prompt entirely.
            Text(
                model.e2eeMessage ?: t("Enter your password to read and send encrypted messages."),
                color = p.muted, fontSize = 14.sp,
            )
        }
        Spacer(Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the field take whatever width remains after the spacer and the
            // button are measured.
            DTextField(
                value = pw, onValueChange = { pw = it }, modifier = Modifier.weight(1f),
                label = t("Password"), singleLine = true,
                onSubmit = { model.unlockE2ee(pw) },
            )
            Spacer(Modifier.width(8.dp))
            // The password is not cleared here after submitting, so retrying resends the same text
            // unless the user edits it.
            DButton(text = t("Unlock"), onClick = { model.unlockE2ee(pw) }, loading = model.e2eeBusy)
        }
    }
}
