/*
 * Renders one slash-command option as an input widget and writes each edit into the shared
 * CommandValues under the option's name. The widget comes from the first match in a fixed order:
 * static choices, then the option's numeric type code, then autocomplete, and otherwise a plain
 * text field. When the current value is not blank, CommandInput.problem checks it, and any problem
 * is shown either as the text field's error or as a red line below widgets that have no field.
 * Numeric bounds and a minimum length become helper text under the field.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.floor
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.CommandInput
import lol.dawgcord.android.data.double_
import lol.dawgcord.android.data.int_
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun CommandOption(
    model: AppViewModel,
    channel: Channel,
    option: JsonObject,
    values: CommandValues,
    onRemove: (() -> Unit)?, // nonnull for an optional (removable) option
    autocomplete: (suspend () -> List<Pair<String, String>>)?,
) {
    val p = DC.p
    // An option without a name renders nothing at all, because every stored value is keyed by that
    // name.
    val name = str(option, "name") ?: return
    val type = CommandInput.type(option)
    // This is null until the option has been set. The text field then shows an empty string, and
    // no chip or boolean choice appears selected.
    val current = values.values[name]
    // The rule behind the widget, shown under it so a value that can't be sent is
    // explained rather than silently refused.
    val problem = current?.takeIf { it.isNotBlank() }?.let { CommandInput.problem(option, it) }

    Column(Modifier.padding(vertical = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                // The asterisk marks options that have no remove callback, which per the parameter
                // note are the ones that can't be dropped.
                Text(name + if (onRemove == null) " *" else "", color = p.header, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                val desc = str(option, "description")
                if (!desc.isNullOrBlank()) Text(desc, color = p.muted, fontSize = 12.sp)
            }
            if (onRemove != null) {
                // A 36dp circular touch target surrounds the 18dp icon, so the small close glyph
                // stays easy to tap.
                Box(Modifier.size(36.dp).clip(CircleShape).clickable(onClick = onRemove), contentAlignment = Alignment.Center) {
                    Icon(Icons.Filled.Close, contentDescription = t("Remove"), tint = p.iconMuted, modifier = Modifier.size(18.dp))
                }
            }
        }
        Spacer(Modifier.height(6.dp))

        val choices = CommandInput.choices(option)
        when {
            // Static choices make the answer a value the command's author accepted,
            // so they outrank everything else, autocomplete included.
            choices.isNotEmpty() -> FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                for (choice in choices) {
                    val value = CommandInput.choiceValue(choice)
                    // The chip's label falls back to the raw value when the choice has no name.
                    // The chip shows as selected when the stored value equals that choice's value.
                    Chip(str(choice, "name") ?: value, current == value) { values.set(name, value, str(choice, "name")) }
                }
            }
            type == 11 -> AttachmentInput(model, name, values)
            // Booleans are stored as the strings "true" and "false". Neither chip is selected
            // until one of them is tapped.
            type == 5 -> Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                Chip(t("True"), current == "true") { values.set(name, "true") }
                Chip(t("False"), current == "false") { values.set(name, "false") }
            }
            type == 6 -> PeopleInput(model, channel, name, values, false)
            type == 9 -> PeopleInput(model, channel, name, values, true)
            type == 7 -> ChannelInput(model, channel, option, values)
            type == 8 -> RoleInput(model, channel, name, values)
            // Anything that knows its live options is a picker, not a box.
            CommandInput.autocompletes(option) && autocomplete != null -> AutocompleteInput(option, values, problem, autocomplete)
            else -> {
                val minNum = double_(option, "min_value")
                val maxNum = double_(option, "max_value")
                // Each kind says what it actually allows.
                val constraint = when {
                    type == 4 || type == 10 -> when {
                        // fmtBound drops a trailing ".0", so min 1.0 and max 10.0 read "Between 1
                        // and 10", while a min of 2.5 alone reads "At least 2.5".
                        minNum != null && maxNum != null -> t("Between %1\$s and %2\$s", fmtBound(minNum), fmtBound(maxNum))
                        minNum != null -> t("At least %s", fmtBound(minNum))
                        maxNum != null -> t("At most %s", fmtBound(maxNum))
                        else -> null
                    }
                    else -> int_(option, "min_length")?.let { t("At least %s characters", it.toString()) }
                }
                val placeholder = when (type) {
                    4 -> t("A whole number")
                    10 -> t("A number")
                    else -> t("Text")
                }
                val keyboard = when (type) {
                    4 -> KeyboardType.Number
                    10 -> KeyboardType.Decimal
                    else -> KeyboardType.Text
                }
                // Only text options carry a length limit for the field.
                val max = if (type == 3) int_(option, "max_length") else null
                // Each keystroke is stored straight into values. The problem is recomputed from
                // that value on the next composition.
                DTextField(current ?: "", { values.set(name, it) }, placeholder = placeholder,
                    error = problem?.let { problemText(it) }, maxLength = max, keyboard = keyboard, helper = constraint)
            }
        }
        // Kinds without a text field of their own show the explanation here.
        if (problem != null && type in listOf(11, 6, 9, 7, 8, 5)) {
            Text(problemText(problem), color = p.danger, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

// Whole values are shown without a trailing ".0".
private fun fmtBound(n: Double): String = if (n == floor(n)) n.toLong().toString() else n.toString()
