/*
 * Returns a coroutine block that flashes a highlight: the animatable jumps to 0.75, then fades to
 * 0 over 550 ms.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

internal fun messageItemTapFlashBlock(
    flash: Animatable<Float, AnimationVector1D>,
): suspend CoroutineScope.() -> Unit {
    return {
        flash.snapTo(0.75f); flash.animateTo(0f, tween(550))
    }
}
