package lol.dawgcord.android.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// The brand mark, built with Compose's vector builder so it renders crisply at any size
// with no SVG library.

val LogoBlue = Color(0xFF2F7BFF)

// Path geometry inside a 24x24 viewport.
private const val EAR_LEFT = "M7.5 5.2C5 4.8 2.6 6.5 2.4 10C2.3 13 3.5 15.5 5.6 15.5C7.2 15.5 7.8 13 7.8 10.5L7.8 6Z"
private const val EAR_RIGHT = "M16.5 5.2C19 4.8 21.4 6.5 21.6 10C21.7 13 20.5 15.5 18.4 15.5C16.8 15.5 16.2 13 16.2 10.5L16.2 6Z"
private const val HEAD = "M12 4.5C16 4.5 18 7 18 11L18 14C18 18 15.5 20.5 12 20.5C8.5 20.5 6 18 6 14L6 11C6 7 8 4.5 12 4.5Z"
private const val EYES = "M8 11a1.2 1.2 0 1 0 2.4 0a1.2 1.2 0 1 0 -2.4 0Z M13.6 11a1.2 1.2 0 1 0 2.4 0a1.2 1.2 0 1 0 -2.4 0Z"
private const val NOSE = "M10.4 14.2a1.6 1.1 0 1 0 3.2 0a1.6 1.1 0 1 0 -3.2 0Z"
private const val MOUTH = "M12 15.3V16.6M12 16.6C11 17.6 9.8 17.4 9.4 16.6M12 16.6C13 17.6 14.2 17.4 14.6 16.6"

/**
 * The 24x24 viewport matches the path coordinates below; the 24dp default size is overridden by
 * the caller's size modifier, so the mark scales.
 */
fun dawgVector(face: Color, detail: Color): ImageVector =
    ImageVector.Builder("dawg", 24.dp, 24.dp, 24f, 24f).apply {
        // Silhouette first in the face color; the ears get a 0.9 outline in the detail color.
        addPath(addPathNodes(HEAD), fill = SolidColor(face))
        // Ears are added after the head, so where they overlap its edge (x 6 to 7.8 on the left)
        // their outline is painted over it.
        addPath(
            addPathNodes(EAR_LEFT), fill = SolidColor(face), stroke = SolidColor(detail),
            strokeLineWidth = 0.9f, strokeLineJoin = StrokeJoin.Round,
        )
        addPath(
            addPathNodes(EAR_RIGHT), fill = SolidColor(face), stroke = SolidColor(detail),
            strokeLineWidth = 0.9f, strokeLineJoin = StrokeJoin.Round,
        )
        // Features come last so they paint on top of the face fill.
        addPath(addPathNodes(EYES), fill = SolidColor(detail))
        addPath(addPathNodes(NOSE), fill = SolidColor(detail))
        // Open path with no fill, so only the stroke shows.
        addPath(
            addPathNodes(MOUTH), stroke = SolidColor(detail), strokeLineWidth = 0.7f,
            strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
        )
    }.build()

/** The dawg as a bare vector (no background). */
@Composable
fun DawgMark(size: Dp, face: Color, detail: Color, modifier: Modifier = Modifier) {
    // Keyed on the colors only; a size change just rescales the same vector.
    val vector = remember(face, detail) { dawgVector(face, detail) }
    Image(
        imageVector = vector,
        contentDescription = "Dawgcord",
        modifier = modifier.size(size),
    )
}

/** The brand icon: blue rounded square with a white dawg, at any size. */
@Composable
fun DawgLogo(
    size: Dp,
    modifier: Modifier = Modifier,
    background: Color = LogoBlue,
    face: Color = Color.White,
) {
    Box(
        modifier = modifier
            .size(size)
            .clip(RoundedCornerShape(size * (60f / 192f))) // the icon's own corner ratio
            .background(background),
        contentAlignment = Alignment.Center,
    ) {
        // Using the background as the detail color makes the features look cut out of the face. At
        // 75%, a 48dp tile holds a 36dp mark.
        DawgMark(size = size * 0.75f, face = face, detail = background)
    }
}
