/*
 * Renders one page of the media pager as a video or a zoomable image, and both are shifted
 * vertically by the shared dismiss offset. Image drags add to that offset, and releasing either
 * closes the viewer or animates the offset back to zero.
 */
package lol.dawgcord.android.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs

@OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)
@Composable
internal fun PagerScope.ImageViewerPage(
    page: Int,
    state: ImageViewerState,
    dismiss: Animatable<Float, AnimationVector1D>,
    scope: CoroutineScope,
    height: Float,
    vm: AppViewModel,
    chrome: MutableState<Boolean>,
) {
    val item = state.items[page]
    // An item plays as video only if its index is in videos and it is a String. Any other item
    // goes to the image path.
    if (page in state.videos && item is String) {
        // Only the page the viewer opened on resumes at startAtMs; other pages start at 0.
        VideoPage(
            item,
            Modifier.fillMaxSize().graphicsLayer { translationY = dismiss.value },
            if (page == state.index) state.startAtMs else 0,
        )
    } else {
        ZoomableImage(
            item,
            { chrome.value = !chrome.value },
            { dy -> scope.launch { dismiss.snapTo(dismiss.value + dy) } },
            {
                // Dragged past a quarter of the height closes the viewer, otherwise it springs back.
                scope.launch {
                    // With a height of 2000, a drag of 501 up or down closes the viewer, because
                    // abs ignores the sign.
                    if (abs(dismiss.value) > height / 4) {
                        vm.setImageViewer(null)
                    } else {
                        dismiss.animateTo(0f)
                    }
                }
            },
            Modifier.fillMaxSize().graphicsLayer { translationY = dismiss.value },
        )
    }
}
