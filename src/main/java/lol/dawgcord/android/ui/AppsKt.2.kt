/*
 * Renders a text field for one command option, with suggestions from a suspend lookup listed
 * beneath it. Each edit writes the typed text into the shared CommandValues as both value and
 * label, then bumps a counter that restarts the lookup effect. Tapping a suggestion stores its
 * value with its label as display text and hides the list. A null suggestion list means the first
 * lookup has not finished; an empty one shows nothing.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.CommandInput
import lol.dawgcord.android.data.OptionProblem
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

@Composable
internal fun AutocompleteInput(
    json: JsonObject,
    values: CommandValues,
    problem: OptionProblem?,
    complete: suspend () -> List<Pair<String, String>>,
) {
    val p = DC.p
    // With no "name" the composable draws nothing, since every read and write on values is keyed
    // by it.
    val name = str(json, "name") ?: return
    // A stored label is preferred over the raw value, so a picked suggestion reopens showing its
    // label. The remember has no key, so later changes to values do not reset the text.
    var text by remember { mutableStateOf(values.labels[name] ?: values.values[name] ?: "") }
    var suggestions by remember { mutableStateOf<List<Pair<String, String>>?>(null) }
    // Each change to this counter cancels the running effect and starts a new one, so only an edit
    // followed by 300 ms of quiet reaches complete().
    var typingTick by remember { mutableStateOf(0) }

    // Debounced lookup: wait a beat after typing (instant for the initial open).
    LaunchedEffect(typingTick) {
        delay(if (typingTick == 0) 0L else 300L)
        // Any exception from the lookup becomes an empty list, which hides the dropdown.
        suggestions = runCatching { complete() }.getOrDefault(emptyList())
    }

    // Any edit stores the typed text as the value and label, so the lookup sees what was typed.
    DTextField(
        value = text,
        onValueChange = {
            text = it; typingTick++
            values.set(name, it, it)
        },
        placeholder = t("Type to see suggestions"),
        // Option types 4 and 10 get numeric keyboards.
        keyboard = when (CommandInput.type(json)) {
            4 -> KeyboardType.Number
            10 -> KeyboardType.Decimal
            else -> KeyboardType.Text
        },
        error = problem?.let { problemText(it) },
    )

    val list = suggestions
    when {
        // Later lookups keep the previous list until they finish, so this text shows only before
        // the first result arrives.
        list == null -> Text(
            t("Loading suggestions…"), modifier = Modifier.padding(top = 4.dp),
            color = p.muted, fontSize = 12.sp,
        )
        list.isNotEmpty() -> Column(
            Modifier
                .padding(top = 6.dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(p.input),
        ) {
            // Each pair is destructured as label first, then value. Only the first ten are shown.
            for ((label, value) in list.take(10)) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            values.set(name, value, label)
                            text = label
                            // Setting text here does not bump typingTick, so picking starts no new
                            // lookup; the list stays hidden until the next edit.
                            suggestions = emptyList()
                        }
                        .padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        label, modifier = Modifier.weight(1f), color = p.text,
                        fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                    // The check follows the stored value, so typing "abc" also checks a suggestion
                    // whose value is "abc".
                    if (values.values[name] == value) {
                        Icon(
                            Icons.Filled.Check, contentDescription = null,
                            modifier = Modifier.size(18.dp), tint = p.brand,
                        )
                    }
                }
            }
        }
    }
}
