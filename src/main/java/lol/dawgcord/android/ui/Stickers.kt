/*
 * Draws a sticker from the URL that the view model's endpoints build for it. Lottie stickers load
 * as a looping animation, and other formats go through Coil's AsyncImage. When animate is false,
 * the Lottie frame is held at progress 0, and images decode with BitmapFactoryDecoder, which
 * yields a single still bitmap.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import coil.compose.AsyncImage
import coil.decode.BitmapFactoryDecoder
import coil.request.ImageRequest
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import lol.dawgcord.android.data.Sticker

@Composable
fun StickerView(
    vm: AppViewModel,
    s: Sticker,
    modifier: Modifier = Modifier,
    animate: Boolean = true,
) {
    val url = vm.endpoints.sticker(s)
    // Format type 3 is a Lottie animation
    if (s.formatType == 3) {
        // The cache key ties the parsed composition to the sticker id, so repeated views of the
        // same sticker reuse it.
        val lazy = rememberLottieComposition(LottieCompositionSpec.Url(url), cacheKey = "sticker-${s.id}")
        // With restartOnPlay set to false, playback resumes from its current frame when animate
        // turns back on instead of starting over.
        val state = animateLottieCompositionAsState(
            lazy.value,
            isPlaying = animate,
            iterations = LottieConstants.IterateForever,
            restartOnPlay = false
        )
        Box(modifier, contentAlignment = Alignment.Center) {
            LottieAnimation(
                lazy.value,
                progress = { if (animate) state.value else 0f },
                modifier = Modifier.fillMaxSize()
            )
        }
    } else {
        val context = LocalContext.current
        AsyncImage(
            if (animate) url else
                ImageRequest.Builder(context)
                    .data(url)
                    .decoderFactory(BitmapFactoryDecoder.Factory())
                    .build(),
            contentDescription = s.name,
            modifier = modifier
        )
    }
}
