/*
 * Builds a shared set of 24-unit vector icons. Each hand-drawn icon is a lazy property whose first
 * read runs icon(), which opens an ImageVector.Builder, lets line() and fill() add stroked or
 * filled paths, and builds the result; later reads return that same ImageVector. The circle and
 * roundRect helpers append closed subpaths to whichever PathBuilder is open, so several shapes can
 * share one fill and, under even-odd filling, cut holes in each other. The remaining properties
 * are getters that return Material rounded icons.
 */
package lol.dawgcord.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Inbox
import androidx.compose.material.icons.rounded.MoreHoriz
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.unit.dp

/**
 * DIcons — hand-drawn 24×24 icons, lazily built via ImageVector.Builder as black round-capped strokes
 * and fills, plus Material rounded icons for the chrome controls. [tag] is the vector's name.
 */
object DIcons {
    /**
     * The viewport equals the 24dp size, so one path unit maps to one dp, and every shape below is
     * laid out in a 0 to 24 box.
     */
    private fun icon(tag: String, build: ImageVector.Builder.() -> Unit): ImageVector =
        ImageVector.Builder(tag, 24.dp, 24.dp, 24f, 24f).apply(build).build()

    /**
     * Adds a stroke-only path. No fill is passed, so closed shapes drawn here stay hollow, as the
     * search lens does.
     */
    private fun ImageVector.Builder.line(w: Float = 2.2f, draw: PathBuilder.() -> Unit) =
        addPath(
            PathBuilder().apply(draw).nodes,
            stroke = SolidColor(Color.Black),
            strokeLineWidth = w,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round
        )

    /**
     * Adds a fill-only path. With even = true, any area covered an even number of times is left
     * empty, which is how the keyboard keys and the emoji's eyes become holes. The default NonZero
     * rule would fill such overlaps solid.
     */
    private fun ImageVector.Builder.fill(even: Boolean = false, draw: PathBuilder.() -> Unit) =
        addPath(
            PathBuilder().apply(draw).nodes,
            fill = SolidColor(Color.Black),
            pathFillType = if (even) PathFillType.EvenOdd else PathFillType.NonZero
        )

    private fun PathBuilder.circle(cx: Float, cy: Float, r: Float) {
        // Draws two half-circle arcs, from the left point to the right and back, because a single
        // arc cannot end at its own start. For example, circle(12, 12, 9.5) starts at (2.5, 12)
        // and passes through (21.5, 12).
        moveTo(cx - r, cy); arcTo(r, r, 0f, true, true, cx + r, cy); arcTo(r, r, 0f, true, true, cx - r, cy); close()
    }

    private fun PathBuilder.roundRect(l: Float, t: Float, r: Float, b: Float, rad: Float) {
        // Traces clockwise from the top edge, with each corner a quarter arc of radius rad. rad
        // must be at most half the width and height, or the straight segments run backwards. For
        // example, the gift lid is 4 units tall, so rad 1.6 fits.
        moveTo(l + rad, t); lineTo(r - rad, t); arcTo(rad, rad, 0f, false, true, r, t + rad)
        lineTo(r, b - rad); arcTo(rad, rad, 0f, false, true, r - rad, b); lineTo(l + rad, b)
        arcTo(rad, rad, 0f, false, true, l, b - rad); lineTo(l, t + rad); arcTo(rad, rad, 0f, false, true, l + rad, t); close()
    }

    val plus by lazy {
        icon("Plus") {
            // Width 2.4 is heavier than the 2.2 default, and the two strokes cross at (12, 12).
            line(2.4f) { moveTo(12f, 5f); lineTo(12f, 19f); moveTo(5f, 12f); lineTo(19f, 12f) }
        }
    }

    val gift by lazy {
        icon("Gift") {
            // box
            fill(even = true) {
                // The lid and body are disjoint, but each ribbon strip lies inside one of them.
                // Under even-odd the strips are covered twice, so they are cut out as a gap down
                // the middle.
                roundRect(3f, 7.5f, 21f, 11.5f, 1.6f)   // lid
                roundRect(4.5f, 12.5f, 19.5f, 21f, 2f)  // body
                moveTo(11f, 7.5f); lineTo(13f, 7.5f); lineTo(13f, 11.5f); lineTo(11f, 11.5f); close()  // ribbon
                moveTo(11f, 12.5f); lineTo(13f, 12.5f); lineTo(13f, 21f); lineTo(11f, 21f); close()
            }
            // bow
            line(1.9f) {
                // Draws two loops that start and end at (12, 7.5), the top of the lid; the second
                // loop mirrors the first around x = 12.
                moveTo(12f, 7.5f); curveTo(10.5f, 4f, 6.5f, 3.6f, 6.6f, 6.0f); curveTo(6.7f, 7.4f, 9.5f, 7.5f, 12f, 7.5f)
                moveTo(12f, 7.5f); curveTo(13.5f, 4f, 17.5f, 3.6f, 17.4f, 6.0f); curveTo(17.3f, 7.4f, 14.5f, 7.5f, 12f, 7.5f)
            }
        }
    }

    val emoji by lazy {
        icon("Emoji") {
            fill(even = true) {
                // The eyes lie inside the face and are covered twice, so even-odd leaves them
                // open.
                circle(12f, 12f, 9.5f)
                circle(8.8f, 10f, 1.35f)
                circle(15.2f, 10f, 1.35f)
                // smile
                moveTo(7.6f, 13.6f); curveTo(8.4f, 16.1f, 10f, 17.3f, 12f, 17.3f); curveTo(14f, 17.3f, 15.6f, 16.1f, 16.4f, 13.6f)
                // close() joins the smile's ends with a straight line, making a closed mouth shape
                // inside the face, so it is cut out too.
                close()
            }
        }
    }

    val keyboard by lazy {
        icon("Keyboard") {
            // outer rounded case with keys punched out via even-odd
            fill(even = true) {
                roundRect(2f, 5.5f, 22f, 18.5f, 2.6f)
                // Places two rows of five 1.8-unit keys on a 3.1 by 3.0 pitch. For example, col 4,
                // row 1 gives a key from (17.4, 11.2) to (19.2, 13.0), which stays inside the
                // case.
                for (row in 0 until 2) for (col in 0 until 5) {
                    val l = 5f + col * 3.1f; val t = 8.2f + row * 3.0f
                    roundRect(l, t, l + 1.8f, t + 1.8f, 0.5f)
                }
                // The space bar starts at 14.4, below the second row's bottom edge of 13.0. If it
                // overlapped a key, even-odd would refill the shared area.
                roundRect(7.5f, 14.4f, 16.5f, 16.0f, 0.8f)  // space bar
            }
        }
    }

    val send by lazy {
        icon("Send") {
            fill {
                // paper plane
                moveTo(4.2f, 3.6f); curveTo(3.4f, 3.2f, 2.6f, 4.0f, 2.9f, 4.8f); lineTo(5.6f, 11.1f)
                // The inward point at (13, 12), between the two wing corners at x 5.6, forms the
                // plane's notch.
                lineTo(13f, 12f); lineTo(5.6f, 12.9f); lineTo(2.9f, 19.2f); curveTo(2.6f, 20f, 3.4f, 20.8f, 4.2f, 20.4f)
                lineTo(20.6f, 12.9f); curveTo(21.4f, 12.5f, 21.4f, 11.5f, 20.6f, 11.1f); close()
            }
        }
    }

    /**
     * Draws a short leg from (5, 12.5) down to (10, 17.5), then a long leg up to (19, 7).
     */
    val check by lazy { icon("Check") { line(2.6f) { moveTo(5f, 12.5f); lineTo(10f, 17.5f); lineTo(19f, 7f) } } }

    val mic by lazy {
        icon("Mic") {
            // The radius 3.5 is half the 7-unit width, so the capsule's top and bottom are full
            // semicircles.
            fill { roundRect(8.5f, 2.5f, 15.5f, 14.5f, 3.5f) }
            line(2.1f) {
                // Draws an open cradle below the capsule, plus a stem from its lowest point, (12,
                // 17.6), down to 21.
                moveTo(5.5f, 11f); curveTo(5.5f, 14.8f, 8.4f, 17.6f, 12f, 17.6f); curveTo(15.6f, 17.6f, 18.5f, 14.8f, 18.5f, 11f)
                moveTo(12f, 17.6f); lineTo(12f, 21f)
            }
        }
    }

    val search by lazy {
        icon("Search") {
            // The ring crosses the diagonal near 10.5 + 6.5/√2 ≈ 15.1, so the handle starts just
            // past it, and the 2.4 stroke closes the gap.
            line(2.4f) { circle(10.5f, 10.5f, 6.5f); moveTo(15.6f, 15.6f); lineTo(20f, 20f) }
        }
    }

    val bell by lazy {
        icon("Bell") {
            fill {
                // The body and the clapper are separate closed subpaths that do not overlap, so
                // both fill solid.
                moveTo(12f, 2.8f); curveTo(8.6f, 2.8f, 6.2f, 5.5f, 6.2f, 8.8f); lineTo(6.2f, 12.6f); lineTo(4.5f, 15.6f)
                curveTo(4.1f, 16.4f, 4.6f, 17.3f, 5.5f, 17.3f); lineTo(18.5f, 17.3f); curveTo(19.4f, 17.3f, 19.9f, 16.4f, 19.5f, 15.6f)
                lineTo(17.8f, 12.6f); lineTo(17.8f, 8.8f); curveTo(17.8f, 5.5f, 15.4f, 2.8f, 12f, 2.8f); close()
                moveTo(9.4f, 18.7f); curveTo(9.8f, 20.1f, 10.8f, 21f, 12f, 21f); curveTo(13.2f, 21f, 14.2f, 20.1f, 14.6f, 18.7f); close()
            }
        }
    }

    val bellOff by lazy {
        icon("BellOff") {
            fill {
                // bell body split along the slash, then the clapper
                moveTo(6.4f, 7.2f); curveTo(6.3f, 7.7f, 6.2f, 8.2f, 6.2f, 8.8f); lineTo(6.2f, 12.6f); lineTo(4.5f, 15.6f)
                // The left piece ends at (16.5, 17.3) and starts at (6.4, 7.2), both on y = x +
                // 0.8. The right piece's edge from (8, 4.4) to (18.6, 15) lies on y = x − 3.6.
                // This leaves an empty strip on each side of the slash.
                curveTo(4.1f, 16.4f, 4.6f, 17.3f, 5.5f, 17.3f); lineTo(16.5f, 17.3f); close()
                moveTo(17.8f, 12.6f); lineTo(17.8f, 8.8f); curveTo(17.8f, 5.5f, 15.4f, 2.8f, 12f, 2.8f); curveTo(10.4f, 2.8f, 9f, 3.4f, 8f, 4.4f); lineTo(18.6f, 15f); close()
                moveTo(9.4f, 18.7f); curveTo(9.8f, 20.1f, 10.8f, 21f, 12f, 21f); curveTo(13.2f, 21f, 14.2f, 20.1f, 14.6f, 18.7f); close()
            }
            // Draws the slash along y = x after the fills, so it is painted on top of them.
            line(2.2f) { moveTo(3.5f, 3.5f); lineTo(20.5f, 20.5f) }
        }
    }

    // Material rounded icons for the chrome controls.
    val members: ImageVector get() = Icons.Rounded.Group
    /**
     * Unlike the lazy icons, these are plain getters that return the library icon on each read.
     */
    val settings: ImageVector get() = Icons.Rounded.Settings
    val call: ImageVector get() = Icons.Rounded.Call
    val video: ImageVector get() = Icons.Rounded.Videocam
    val pin: ImageVector get() = Icons.Rounded.PushPin
    val threads: ImageVector get() = Icons.Rounded.Forum
    val inbox: ImageVector get() = Icons.Rounded.Inbox
    val more: ImageVector get() = Icons.Rounded.MoreHoriz
    val moreVertical: ImageVector get() = Icons.Rounded.MoreVert
}
