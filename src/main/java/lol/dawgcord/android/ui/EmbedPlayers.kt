/*
 * Decides how chat embeds show images and video: proxied media URLs are unwrapped for a retry,
 * request headers pick a User-Agent by host, and video embeds either open a separate player
 * activity or play inline. EmbedVideo ties these together. It checks the video URL against the
 * PLAYERS host and path pairs and draws the thumbnail under a play button. On tap it either
 * launches VideoPlayerActivity with an upright flag, or swaps to InlineVideo, which can hand the
 * video to the image viewer.
 */
package lol.dawgcord.android.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import kotlin.text.Regex
import lol.dawgcord.android.VideoPlayerActivity
import lol.dawgcord.android.data.Embed
import lol.dawgcord.android.data.EmbedMedia
import lol.dawgcord.android.i18n.t

/** Host and path patterns of embeddable video players. */
private val PLAYERS = listOf(
  Regex("^(?:www\\.)?youtube(?:-nocookie)?\\.com$") to Regex("^/embed/[\\w-]{11}$"),
  Regex("^player\\.vimeo\\.com$") to Regex("^/video/\\d+$"),
  Regex("^(?:www\\.)?dailymotion\\.com$") to Regex("^/embed/video/\\w+$"),
  Regex("^(?:www\\.)?tiktok\\.com$") to Regex("^/player/v1/\\d+$"),
  Regex("^streamable\\.com$") to Regex("^/e/\\w+$"),
  Regex("^(?:www\\.)?loom\\.com$") to Regex("^/embed/\\w+$"),
  Regex("^rumble\\.com$") to Regex("^/embed/[\\w.-]+/?$"),
)

/**
 * Returns the original URL behind the media CORS proxy, or the URL unchanged
 * when it is not proxied.
 */
internal fun unproxied(url: String): String {
  // A parse failure becomes null, so an unparsable string falls through and is returned as is.
  val uri = runCatching { Uri.parse(url) }.getOrNull()
  if (uri != null && uri.host == "cors.proxy.example") {
    // Only the url query parameter is used; a proxied address without that parameter is returned
    // unchanged.
    uri.getQueryParameter("url")?.let { return it }
  }
  return url
}

/** True for the app's own instance host and its subdomains. */
internal fun isInstanceHost(host: String?): Boolean =
  host != null && (host == "instance.example" || host.endsWith(".instance.example"))

/**
 * Request headers for a media URL: the app's User-Agent for the instance host,
 * a browser User-Agent for everything else.
 */
internal fun mediaHeaders(url: String): Map<String, String> {
  val host = runCatching { Uri.parse(url).host }.getOrNull()
  // Subdomains count as well, so a host such as media.instance.example gets the app agent, while
  // an unparsable URL gives a null host and the browser agent.
  val ua = if (isInstanceHost(host)) "DawgcordAndroid/3.0.0"
    else "Mozilla/5.0 (Linux; Android 14; Pixel 8) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/129.0.0.0 Mobile Safari/537.36"
  return mapOf("User-Agent" to ua)
}

@Composable
internal fun EmbedImage(url: String, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
  // Both values are keyed on url, so a new url starts again with the proxied attempt.
  var fallback by remember(url) { mutableStateOf(false) }
  // When unproxied returns the same string, direct equals url and onError never sets fallback, so
  // there is no second load; after a failed retry, fallback stays true and nothing further
  // happens.
  val direct = remember(url) { unproxied(url) }
  // On a failed load, retry once with the unproxied URL.
  AsyncImage(
    model = if (fallback) direct else url, contentDescription = null, modifier = modifier, contentScale = scale,
    onError = { if (!fallback && direct != url) fallback = true },
  )
}

internal fun isPlayerUrl(url: String?): Boolean {
  if (url == null) return false
  val uri = runCatching { Uri.parse(url) }.getOrNull() ?: return false
  if (uri.scheme != "https" || uri.userInfo != null) return false
  val host = uri.host ?: return false
  val path = uri.path ?: return false
  // Host and path must both match one and the same pair; only the path takes part, so a query
  // string does not change the result.
  return PLAYERS.any { (hostPattern, pathPattern) -> hostPattern.matches(host) && pathPattern.matches(path) }
}

/** Upright video: a "shorts" URL, or a video taller than it is wide. */
internal fun isUprightVideo(e: Embed, video: EmbedMedia): Boolean {
  val shortsUrl = (e.url != null && e.url.contains("/shorts/")) || video.url.contains("/shorts/")
  if (shortsUrl) return true
  // Missing dimensions count as 0, which makes the check false: 1080 wide by 1920 high is upright,
  // while 1920 by 1080 or an unknown width is not.
  val w = video.width ?: 0
  val h = video.height ?: 0
  return w > 0 && h > w  // taller than wide = portrait
}

@Composable
internal fun EmbedVideo(vm: AppViewModel, e: Embed, video: EmbedMedia, modifier: Modifier) {
  val thumbnail = e.thumbnail ?: e.image
  // Recognised player URLs always go to the activity, so the inline branch runs only for other
  // URLs.
  val canPlayerActivity = isPlayerUrl(video.url)
  val context = LocalContext.current
  // Keyed on video.url so that a different video starts back on the thumbnail.
  var inline by remember(video.url) { mutableStateOf(false) }
  Box(modifier = modifier.clip(RoundedCornerShape(8.dp)).background(Color.Black), contentAlignment = Alignment.TopStart) {
    if (inline && !canPlayerActivity) {
      // The viewer holds this one video, at index 0, resuming where inline playback was.
      val openViewer = { shift: Int ->
        vm.setImageViewer(
          ImageViewerState(
            items = listOf(unproxied(video.url)),
            index = 0,
            videos = setOf(0),
            links = listOfNotNull(e.url),
            startAtMs = shift,
          ),
        )
      }
      // Plays the unproxied address, and the shift value that InlineVideo passes to openViewer
      // becomes startAtMs in the viewer.
      InlineVideo(unproxied(video.url), Modifier.fillMaxSize(), true, openViewer)
    } else {
      if (thumbnail != null) EmbedImage(thumbnail.url, Modifier.fillMaxSize())
      val tap = {
        if (canPlayerActivity) {
          // Unwraps the Compose context to its Activity when there is one, and otherwise uses the
          // context itself.
          val cleanActivityContext = findActivity(context) ?: context
          // The activity receives video.url exactly as given, without unproxying, together with
          // whether the embed looks upright.
          VideoPlayerActivity.open(cleanActivityContext, video.url, isUprightVideo(e, video))
        } else inline = true
        Unit
      }
      Box(Modifier.fillMaxSize().clickable(onClick = tap), contentAlignment = Alignment.Center) {
        Box(
          Modifier
            .size(56.dp)
            .clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.65f)),
          contentAlignment = Alignment.Center,
        ) {
          Icon(
            Icons.Filled.PlayArrow,
            contentDescription = t("Play"),
            tint = Color.White,
            modifier = Modifier.size(34.dp),
          )
        }
      }
    }
  }
}

private fun findActivity(context: Context): Activity? {
  var ctx = context
  // Follows baseContext through the wrappers until an Activity appears; a chain that ends in a
  // context that is not a wrapper yields null.
  while (ctx is ContextWrapper) {
    if (ctx is Activity) return ctx
    ctx = ctx.baseContext
  }
  return null
}
