/*
 * Holds the optional transfer code field and the button that asks the view model to email a code
 * for this guild. Each edit is filtered before it reaches the shared code state, and the button
 * passes only the guild id, not the typed code.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import lol.dawgcord.android.data.Guild
import lol.dawgcord.android.i18n.t

internal class TransferPageTransferCodeSection(
    private val vm: AppViewModel,
    private val guild: Guild,
    private val code: MutableState<String>,
) {
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            val codeValue = code.value
            // Input keeps only letters, digits and hyphens, then is cut to 16 characters, so
            // typing "ab c_12-XYZ" stores "abc12-XYZ". isLetterOrDigit also accepts non-ASCII
            // letters and digits.
            DTextField(
                value = codeValue,
                onValueChange = { input: String ->
                    code.value =
                        input.filter { it.isLetterOrDigit() || it == '-' }
                            .let { filtered ->
                                val sb = StringBuilder()
                                for (ch in filtered) sb.append(ch)
                                // take(16) keeps the first 16 characters, so a 20-character paste
                                // loses its last 4, while shorter input is kept whole.
                                sb.toString().take(16)
                            }
                },
                placeholder = t("Code (optional)"),
            )
            Spacer(Modifier.height(8.dp))
            DButton(
                text = t("Send Code to Email"),
                onClick = { sendCode(vm, guild) },
                kind = ButtonKind.SECONDARY,
                fullWidth = true,
            )
        }
    }

    private fun sendCode(vm: AppViewModel, guild: Guild) {
        vm.requestTransferCode(guild.id)
    }
}
