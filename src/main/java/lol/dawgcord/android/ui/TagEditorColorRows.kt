/*
 * Shows the primary and secondary colors as two settings rows, and tapping either row writes 0 or
 * 1 into the shared colorFor state.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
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
  // Reading through the delegate makes each row's hex label recompose when the state changes,
  // while the swatches get the raw state.
  val primary by primaryDelegate
  val secondary by secondaryDelegate
  // Assigning this writes straight into the caller's MutableState.
  var colorFor by colorForDelegate

  SettingsRow(
    t("Primary"),
    color = hex(primary),
    colorSwatchContent = { TagEditorPrimarySwatch(primaryDelegate) },
    onClick = { colorFor = 0 },
  )
  // Sets 1 for this row, where the row above sets 0.
  SettingsRow(
    t("Secondary"),
    color = hex(secondary),
    colorSwatchContent = { TagEditorSecondarySwatch(secondaryDelegate) },
    onClick = { colorFor = 1 },
  )
}
