/*
 * A Compose bottom sheet lets the user pick an RGB colour by typing hex, tapping a swatch, or
 * dragging on a saturation/value plane or a hue strip. Every input writes into the same two pieces
 * of state: an HSV float array and a hex string. Every control draws itself from the HSV array, so
 * a change in one control moves the markers of the others on the next recomposition. Alpha is
 * dropped: the colour is masked to its low 24 bits before onPick gets it, and onDismiss follows.
 */
package lol.dawgcord.android.ui

import android.graphics.Color as AColor
import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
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
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/**
 * Colour-picker bottom sheet: a title row with a Select button, a hex field,
 * suggested swatches, an SV plane and a hue strip. [extra] is shown below
 * the hue strip.
 */
@Composable
fun ColorPickerSheet(
  initial: Int,
  suggestions: List<Int> = emptyList(),
  p: Palette = DC.p,
  onPick: (Int) -> Unit,
  onDismiss: () -> Unit,
  title: String = t("Color"),
  extra: (@Composable () -> Unit)? = null
) {
  // Hue is in degrees 0..360; saturation and value are in 0..1. Keying remember on initial means a
  // new initial colour replaces any edits made so far.
  var hsv by remember(initial) {
    mutableStateOf(FloatArray(3).also { AColor.colorToHSV(initial, it) })
  }
  // The text is kept apart from hsv so partial input can be shown without being parsed. For
  // example, initial 0xFF336699 shows "#336699".
  var hex by remember(initial) {
    mutableStateOf("#%06X".format(initial and 0xFFFFFF))
  }
  // Swatch taps and complete hex input set both states together here, so the text and the markers
  // stay in step.
  fun setColor(@ColorInt c: Int) {
    hsv = FloatArray(3).also { AColor.colorToHSV(c, it) }
    hex = "#%06X".format(c and 0xFFFFFF)
  }
  // HSVToColor returns a fully opaque colour, which fills the SV marker.
  val color = Color(AColor.HSVToColor(hsv))
  DSheet(onDismiss = onDismiss) {
    Column(Modifier.padding(horizontal = 16.dp)) {
      Row(
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
      ) {
        Text(
          title,
          Modifier.weight(1f),
          color = p.header,
          fontSize = 18.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center
        )
        DButton(
          t("Select"),
          onClick = {
            onPick(AColor.HSVToColor(hsv) and 0xFFFFFF)
            onDismiss()
          },
          fillWidth = true
        )
      }
      // The shown text is capped at 7 characters, but parsing uses the full input. After the "#"
      // is removed and spaces are trimmed, only exactly six characters are tried as hex. "#FF8800"
      // sets 0xFF8800, while "FF88" or "#GG0000" change only the text.
      DTextField(
        hex,
        onValueChange = { s ->
          hex = s.take(7)
          s
            .removePrefix("#")
            .trim()
            .let { t2 ->
              if (t2.length == 6) t2.toIntOrNull(16)?.let { setColor(it) }
            }
        },
        singleLine = true
      )
      Spacer(Modifier.height(10.dp))
      Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        suggestions.forEach { s ->
          val sel = AColor.HSVToColor(hsv) and 0xFFFFFF == s
          // Swatch values have no alpha, so OR-ing in 0xFF000000 makes them opaque for
          // Color(Long).
          Box(
            Modifier.weight(1f)
              .aspectRatio(1f)
              .clip(RoundedCornerShape(10.dp))
              .background(Color(s.toLong() or 0xFF000000))
              .clickable { setColor(s) },
            contentAlignment = Alignment.Center
          ) {
            if (sel) {
              Icon(
                Icons.Filled.Check,
                null,
                Modifier.size(22.dp),
                //  Choose a high-contrast check on the suggestion color.
                if (s == 0x000000) Color.White else Color.Black
              )
            }
          }
        }
      }
      Spacer(Modifier.height(14.dp))

      // SV plane.
      val hueColor = Color(AColor.HSVToColor(floatArrayOf(hsv[0], 1f, 1f)))
      // A white-to-hue gradient runs left to right and a transparent-to-black overlay runs top to
      // bottom. So the x fraction is saturation and one minus the y fraction is value.
      Box(
        Modifier.fillMaxWidth()
          .height(260.dp)
          .clip(RoundedCornerShape(10.dp))
          .background(Brush.horizontalGradient(listOf(Color.White, hueColor)))
          .background(
            Brush.verticalGradient(listOf(Color.Transparent, Color.Black))
          )
          .pointerInput(Unit) {
            // The pointer is clamped to the box before it is turned into fractions. For example,
            // with w = 400 and h = 200, a drag at (500, 100) gives saturation 1 and value 0.5. The
            // early return avoids dividing by zero before layout.
            fun upd(o: Offset) {
              val w = size.width
              val h = size.height
              if (w <= 0 || h <= 0) return
              val x = o.x.coerceIn(0f, w.toFloat())
              val y = o.y.coerceIn(0f, h.toFloat())
              // hsv[0] is read from state when the event arrives, so the current hue is kept even
              // though this block is keyed on Unit and never restarts.
              hsv = floatArrayOf(hsv[0], x / w, 1f - y / h)
              hex = "#%06X".format(AColor.HSVToColor(hsv) and 0xFFFFFF)
            }
            // Drag callbacks only start after touch slop, so a touch that does not move is handled
            // by the tap block below.
            detectDragGestures(
              onDragStart = { upd(it) },
              onDrag = { ch, _ -> upd(ch.position) }
            )
          }
          .pointerInput(Unit) {
            // The tap path clamps the ratio rather than the pixel, which gives the same result as
            // upd.
            detectTapGestures { offset ->
              val w = size.width
              val h = size.height
              if (w <= 0 || h <= 0) return@detectTapGestures
              hsv = floatArrayOf(
                hsv[0],
                (offset.x / w).coerceIn(0f, 1f),
                (1f - offset.y / h).coerceIn(0f, 1f)
              )
              hex = "#%06X".format(AColor.HSVToColor(hsv) and 0xFFFFFF)
            }
          }
      ) {
        // The marker is shifted back by half its 20dp size to centre it on the point. At
        // saturation 0.5 and value 1 on a 300dp width, its left edge sits at 140dp and its top at
        // -10dp.
        BoxWithConstraints(Modifier.fillMaxSize()) {
          // Marker at the current saturation/value.
          Box(
            Modifier
              .offset(maxWidth * hsv[1] - 10.dp, maxHeight * (1f - hsv[2]) - 10.dp)
              .size(20.dp)
              .clip(CircleShape)
              .background(color)
              .border(2.dp, Color.White, CircleShape)
          )
        }
      }
      Spacer(Modifier.height(12.dp))

      // Hue strip.
      val hueRow = remember {
        (0..360 step 30).map { h ->
          Color(AColor.HSVToColor(floatArrayOf(h.toFloat(), 1f, 1f)))
        }
      }
      // hueRow holds 13 stops at 0, 30, ..., 360 degrees, so the gradient ends back at red. It is
      // remembered once because it does not depend on state.
      Box(
        Modifier.fillMaxWidth()
          .height(34.dp)
          .clip(RoundedCornerShape(8.dp))
          .background(Brush.horizontalGradient(hueRow))
          .pointerInput(Unit) {
            // Only the hue changes here. For example, x = w/4 gives 90 degrees, while saturation
            // and value are kept.
            fun setH(o: Offset) {
              val w = size.width
              if (w <= 0) return
              hsv = floatArrayOf(360f * (o.x / w).coerceIn(0f, 1f), hsv[1], hsv[2])
              hex = "#%06X".format(AColor.HSVToColor(hsv) and 0xFFFFFF)
            }
            detectDragGestures(
              onDragStart = { setH(it) },
              onDrag = { ch, _ -> setH(ch.position) }
            )
          }
          .pointerInput(Unit) {
            detectTapGestures { offset ->
              val w = size.width
              if (w <= 0) return@detectTapGestures
              hsv = floatArrayOf(360f * (offset.x / w).coerceIn(0f, 1f), hsv[1], hsv[2])
              hex = "#%06X".format(AColor.HSVToColor(hsv) and 0xFFFFFF)
            }
          }
      ) {
        // The 6dp bar is shifted 3dp left to centre it on the hue position. It is filled with the
        // pure hue from hueColor, not the picked colour.
        BoxWithConstraints(Modifier.fillMaxSize()) {
          // Marker at the current hue.
          Box(
            Modifier
              .offset(x = maxWidth * (hsv[0] / 360f) - 3.dp)
              .width(6.dp)
              .fillMaxHeight()
              .background(hueColor)
              .border(2.dp, Color.White)
          )
        }
      }
      // Optional caller content goes below the hue strip, separated by a spacer only when present.
      if (extra != null) {
        Spacer(Modifier.height(12.dp))
        Group { extra() }
      }
      Spacer(Modifier.height(16.dp))
    }
  }
}
