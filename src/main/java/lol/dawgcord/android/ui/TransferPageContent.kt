/*
 * Renders the ownership-transfer page for one guild inside a caller's Column: a warning banner, a
 * collapsible member picker, a confirmation-code field with a send button, an acknowledgement
 * toggle and a danger button. All page state lives in the four MutableState holders passed in, so
 * the caller owns it and it outlives recomposition of this content. Picking a member writes target
 * and closes the list, typing writes code, and the toggle writes acknowledged. The final button
 * reads those holders when pressed and asks the view model to transfer ownership, then pops this
 * guild's settings routes in the completion callback.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.Palette

/**
 * Keeps no state of its own; every value it shows or changes is read from, or written to, the
 * constructor's state holders and the view model.
 */
internal class TransferPageContent(
    private val palette: Palette,
    private val vm: AppViewModel,
    private val guild: Guild,
    private val target: MutableState<String?>,
    private val picking: MutableState<Boolean>,
    private val code: MutableState<String>,
    private val acknowledged: MutableState<Boolean>,
) {
    /**
     * Declared as a ColumnScope extension so its children stack in the caller's Column, and so the
     * caller chooses the surrounding scroll and padding.
     */
    @Composable
    public operator fun ColumnScope.invoke() {
        // Warning banner.
        Row(
            modifier = Modifier
                .padding(vertical = 12.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(palette.warningBg)
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(imageVector = Icons.Filled.Warning, contentDescription = null, tint = palette.warning)
            Spacer(Modifier.width(8.dp))
            Text(
                t("Transferring ownership is permanent. You will lose owner permissions unless the new owner gives them back."),
                color = palette.text, fontSize = 13.sp,
            )
        }

        Group(title = t("New Owner")) {
            // A guild with no loaded member map gives an empty list, so the picker opens with no
            // rows and nothing can be chosen.
            val members = vm.guildMembers[guild.id]?.values.orEmpty().toList()
            val pickedId = target.value
            val pickedName = members.find { it.userId == pickedId }?.let { vm.nameIn(guild.id, it.userId) } ?: pickedId
            // Tapping the header flips picking, which both expands or collapses the list below and
            // swaps the arrow icon.
            Row(
                modifier = Modifier.clickable { picking.value = !picking.value }.padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(pickedName ?: t("Select a member"), color = palette.text)
                Spacer(Modifier.weight(1f))
                Icon(
                    imageVector = if (picking.value) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
                    contentDescription = null, tint = palette.muted,
                )
            }
            if (picking.value) {
                HorizontalDivider(color = palette.border)
                // Capping the height at 240dp with its own scroll state keeps a long member list
                // scrolling inside the group instead of stretching the whole page.
                Column(modifier = Modifier.heightIn(max = 240.dp).verticalScroll(rememberScrollState())) {
                    for (m in members) {
                        // Choosing a member stores only its user id and collapses the list; the
                        // header then resolves the display name again through nameIn.
                        Row(
                            modifier = Modifier
                                .clickable { target.value = m.userId; picking.value = false }
                                .padding(horizontal = 14.dp, vertical = 10.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            UserAvatar(vm, m.userId, 24.dp, user = m.user)
                            Spacer(Modifier.width(10.dp))
                            Text(vm.nameIn(guild.id, m.userId), color = palette.text)
                        }
                    }
                }
            }
        }

        Group(
            title = t("Confirmation Code"),
            subtitle = t("If your account has an email, we can send you a code to confirm. If you use two-factor authentication you can enter a code from your authenticator app."),
        ) {
            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                // Only asks the view model to send a code; nothing on this page reacts to whether
                // that request succeeds.
                DButton(t("Send Code"), onClick = { vm.requestTransferCode(guild.id) }, icon = Icons.Filled.Send, kind = ButtonKind.SECONDARY)
                Spacer(Modifier.width(10.dp))
                // The field is fully hoisted: every keystroke goes into code, and the Number
                // keyboard type only picks the on-screen keyboard, so non-digit text can still be
                // entered.
                val value = code.value
                TextField(
                    value = value,
                    onValueChange = { code.value = it },
                    placeholder = { Text(t("A password or MFA code is needed.")) },
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Number,
                        imeAction = ImeAction.Done,
                    ),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                    ),
                    modifier = Modifier.weight(1f),
                )
            }
        }

        // Ticking this box is required before the transfer button enables; its value is not sent
        // with the request.
        Group { DToggleRow(t("I understand this action is permanent and irreversible."), acknowledged.value, { acknowledged.value = it }) }

        Spacer(Modifier.height(16.dp))
        // Enabled once a member is picked and the box is ticked; an empty code does not disable
        // it.
        DButton(
            t("Transfer Ownership"),
            onClick = remember(vm, guild) {
                {
                    // The remembered lambda reads target and code when tapped rather than when
                    // composed, so caching it by vm and guild still sends the latest picks.
                    val newOwner = target.value
                    // A blank or whitespace-only code is sent as null, and a null target does
                    // nothing at all.
                    if (newOwner != null) vm.transferOwnership(guild.id, newOwner, code.value.takeIf { it.isNotBlank() }) {
                        // Close this guild's settings screens once the transfer completes.
                        vm.nav.popWhile { it is Route.ServerSettings && it.guildId == guild.id }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            kind = ButtonKind.DANGER,
            enabled = target.value != null && acknowledged.value,
        )
    }
}
