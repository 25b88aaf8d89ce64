package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import lol.dawgcord.android.i18n.t

/**
 * Primary + Secondary color rows for the tag editor. Tapping a row stores its index
 * (0 = primary, 1 = secondary) in [colorForDelegate].
 */
@Composable
internal fun ColumnScope.TagEditorColorRows(
  primaryDelegate: MutableState<Int>,
  colorForDelegate: MutableState<Int?>,
  secondaryDelegate: MutableState<Int>,
) {
  // Reading through the delegates ties these rows to the caller's state, so the hex colors update
  // whenever it changes.
  val primary by primaryDelegate
  val secondary by secondaryDelegate
  // A delegated var, so the click handlers below write straight into the caller's state.
  var colorFor by colorForDelegate

  SettingsRow(
    t("Primary"),
    color = hex(primary),
    colorSwatchContent = { primaryContent(primaryDelegate) },
    onClick = { colorFor = 0 },
  )
  SettingsRow(
    t("Secondary"),
    color = hex(secondary),
    colorSwatchContent = { secondaryContent(secondaryDelegate) },
    onClick = { colorFor = 1 },
  )
}

// A round swatch showing a colour state.
@Composable
private fun primaryContent(color: MutableState<Int>) =
    Box(Modifier.size(24.dp).clip(CircleShape).background(Color(0xFF000000.toInt() or (color.value and 0xFFFFFF))))

@Composable
private fun secondaryContent(color: MutableState<Int>) = primaryContent(color)
