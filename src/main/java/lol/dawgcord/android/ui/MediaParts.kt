/*
 * Compose pieces that show media and files inside chat: an in-place video player, gallery and
 * attachment tiles, a decrypted thumbnail, a device gallery tile, and rows for files and links.
 * InlineVideo keeps its player in a one-slot array shared by its tap handlers, a TextureView
 * surface listener and a dispose effect. All of its state is keyed on the URL, so a new address
 * starts fresh. MediaItem and MediaTile send videos to InlineVideo and pictures to image loaders,
 * while the file rows all go through FileLine, which formats the size and subtitle line and wires
 * up tap and long press. Each file and link row wraps opening its URL in runCatching, so a failure
 * to open is dropped without a message.
 */
package lol.dawgcord.android.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.net.Uri
import android.text.format.Formatter
import android.view.TextureView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.InsertDriveFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Fullscreen
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlayCircle
import androidx.compose.material.icons.filled.VolumeOff
import androidx.compose.material.icons.filled.VolumeUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import lol.dawgcord.android.data.Attachment
import lol.dawgcord.android.data.E2eeCrypto
import lol.dawgcord.android.data.FileMeta
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.Palette

/**
 * A video played in place on a texture. Without [autoPlay] it waits for a tap; [onExpand] gets the
 * current position in ms, to go on in the full viewer.
 */
@Composable
fun InlineVideo(url: String, modifier: Modifier, autoPlay: Boolean, onExpand: (Int) -> Unit) {
    val ctx = LocalContext.current
    // The player sits in a one-slot array rather than in state, so writing to it causes no
    // recomposition; the tap, mute and expand handlers read the current slot. Because it is keyed
    // on url, a new address gets an empty slot.
    val players = remember(url) { arrayOfNulls<MediaPlayer>(1) }
    // Last known position in ms, used by the expand button when the player can't report one; it
    // starts at 0.
    val position = remember(url) { IntArray(1) }
    // Playback starts muted; the mute button flips this and applies volume 0 or 1 to both channels
    // of any current player.
    val muted = remember(url) { mutableStateOf(true) }
    val playing = remember(url) { mutableStateOf(false) }
    val progress = remember(url) { mutableFloatStateOf(0f) }
    // Without autoPlay only a play button shows; the TextureView is created only once this turns
    // true.
    val started = remember(url) { mutableStateOf(autoPlay) }
    // Runs again whenever url changes, and hands the dispose code the same holder that the surface
    // listener receives.
    DisposableEffect(url) { InlineVideoDisposable(players) }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        if (started.value) {
            AndroidView({ c ->
                TextureView(c).apply {
                    // The listener receives the holder and every state object above, so it shares
                    // them with the handlers below.
                    surfaceTextureListener = InlineVideoSurfaceListener(players, Uri.parse(url), ctx, url, position, muted, playing, progress, started)
                }
            }, Modifier.fillMaxSize().clickable {
                // Taps that come before a player exists are ignored.
                val p = players[0] ?: return@clickable
                // MediaPlayer throws IllegalStateException when it is called in the wrong state,
                // and runCatching drops such taps. playing mirrors the toggle so the centre play
                // icon appears or hides.
                runCatching { if (p.isPlaying) { p.pause(); playing.value = false } else { p.start(); playing.value = true } }
            })
            Row(Modifier.align(Alignment.BottomEnd).padding(6.dp)) {
                Icon(if (muted.value) Icons.Filled.VolumeOff else Icons.Filled.VolumeUp, t("Mute"), Modifier.size(32.dp).clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.5f)).clickable {
                        // The flag flips even when there is no player yet.
                        muted.value = !muted.value
                        val v = if (muted.value) 0f else 1f
                        runCatching { players[0]?.setVolume(v, v) }
                    }.padding(6.dp), tint = Color.White)
                Spacer(Modifier.width(6.dp))
                // Passes the player's current position; if there is no player or the call throws,
                // the stored position is used instead, which is 0 if nothing has written it.
                Icon(Icons.Filled.Fullscreen, t("Open"), Modifier.size(32.dp).clip(CircleShape).background(Color.Black.copy(alpha = 0.5f))
                    .clickable { onExpand(runCatching { players[0]?.currentPosition }.getOrNull() ?: position[0]) }.padding(6.dp), tint = Color.White)
            }
            // Has no click handler and serves only as a paused indicator.
            if (!playing.value) Icon(Icons.Filled.PlayArrow, null, Modifier.size(40.dp), tint = Color.White.copy(alpha = 0.8f))
        } else {
            // Tapping sets started, which recomposes the box into the player branch above.
            Icon(Icons.Filled.PlayCircle, t("Play"), Modifier.size(48.dp).clickable { started.value = true }, tint = Color.White)
        }
    }
}

/** A picture or video of a gallery block (a JSON attachment), cropped to its cell. */
@Composable
fun MediaItem(o: JsonObject, modifier: Modifier) {
    // Prefers the proxy address, then the original one; with neither, nothing is drawn.
    val url = o.str("proxy_url") ?: o.str("url") ?: return
    // Videos are recognised only by a content_type starting with video/, so an item with no type
    // is shown as a picture.
    val video = o.str("content_type")?.startsWith("video/") == true
    Box(modifier.clip(RoundedCornerShape(8.dp)).background(DC.p.modSubtle), contentAlignment = Alignment.Center) {
        // Videos play from unproxied(url), never autoplay, and ignore the expand callback.
        if (video) InlineVideo(unproxied(url), Modifier.fillMaxSize(), false) {}
        else EmbedImage(url, Modifier.fillMaxSize())
    }
}

/** One attachment of a message's media grid; spoilers stay hidden until tapped. [onOpen] gets a video's position. */
@Composable
fun MediaTile(vm: AppViewModel, a: Attachment, modifier: Modifier, guildId: String?, onOpen: (Int) -> Unit) {
    // Non-spoilers start revealed; spoilers start revealed only when the view model shows spoilers
    // for this guild. Keyed on the attachment id, so a revealed spoiler stays revealed across
    // recomposition.
    var revealed by remember(a.id) { mutableStateOf(!a.spoiler || vm.spoilersShown(guildId)) }
    Box(modifier.clip(RoundedCornerShape(8.dp)).background(DC.p.modSubtle), contentAlignment = Alignment.Center) {
        // Hidden content is drawn with a 40dp blur.
        val shown = if (revealed) Modifier.fillMaxSize() else Modifier.fillMaxSize().blur(40.dp)
        // A hidden video falls through to the image branch and is loaded as a blurred image until
        // revealed. On the image branch, the first tap on a hidden tile only reveals it; once
        // revealed, a tap calls onOpen with 0.
        if (a.isVideo && revealed) InlineVideo(a.url, shown, false, onOpen)
        else AsyncImage(a.proxyUrl ?: a.url, a.description ?: a.filename, shown.clickable { if (revealed) onOpen(0) else revealed = true },
            contentScale = ContentScale.Crop)
        // The label stays until the tile is revealed.
        if (!revealed) Text(t("SPOILER"), Modifier.clip(RoundedCornerShape(12.dp)).background(Color.Black.copy(alpha = 0.6f))
            .padding(horizontal = 10.dp, vertical = 4.dp), color = Color.White, fontWeight = FontWeight.Bold, fontSize = 13.sp)
    }
}

/** The thumbnail of an encrypted picture: downloaded, decrypted with its file key, decoded. */
@Composable
fun EncryptedThumb(vm: AppViewModel, url: String, meta: FileMeta) {
    // Keyed on url, so a new address restarts the load and shows the placeholder while the value
    // is null.
    val bmp by produceState<Bitmap?>(null, url) {
        // Non-image files are never loaded. Download, decryption and decoding run on the IO
        // dispatcher; any exception leaves null, and BitmapFactory also returns null for bytes it
        // can't decode.
        value = if (!meta.isImage) null else runCatching {
            withContext(Dispatchers.IO) {
                val bytes = E2eeCrypto.decryptFile(vm.rest.download(url), meta.key, meta.iv)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        }.getOrNull()
    }
    // Without a bitmap, a translucent black box fills the slot.
    bmp?.let { Image(it.asImageBitmap(), meta.filename, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        ?: Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.3f)))
}

/** A photo or video of the device in the attach sheet; a tap adds it to the message. */
@Composable
fun GalleryTile(vm: AppViewModel, item: GalleryItem) {
    val ctx = LocalContext.current
    // Only videos get a frame here; pictures load by uri further down.
    val frame by produceState<Bitmap?>(null, item.uri) {
        if (item.video) value = withContext(Dispatchers.IO) {
            // The retriever is released in finally even when setDataSource or frame extraction
            // throws. Any failure gives null, leaving the tile empty apart from its duration
            // label.
            runCatching { MediaMetadataRetriever().run { try { setDataSource(ctx, item.uri); frameAtTime } finally { release() } } }.getOrNull()
        }
    }
    // An item counts as picked when some pending file's source equals this uri as a string.
    val picked = vm.pendingFiles.any { it.source == item.uri.toString() }
    // Tapping an item that is already picked does nothing, so the same uri can't be attached twice
    // from this tile.
    Box(Modifier.padding(1.dp).fillMaxWidth().aspectRatio(1f).background(DC.p.modSubtle).clickable { if (!picked) vm.attach(item.uri) }) {
        if (item.video) frame?.let { Image(it.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
        else AsyncImage(item.uri, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Minutes and seconds come from durationMs: 125000 gives 125000/60000 = 2 and 125 % 60 =
        // 5, shown as 2:05. Minutes never roll over into hours, so 3725000 shows as 62:05.
        if (item.video) Text("%d:%02d".format(item.durationMs / 60000, item.durationMs / 1000 % 60), Modifier.align(Alignment.BottomEnd).padding(4.dp)
            .clip(RoundedCornerShape(4.dp)).background(Color.Black.copy(alpha = 0.6f)).padding(horizontal = 4.dp), color = Color.White, fontSize = 11.sp)
        if (picked) Icon(Icons.Filled.CheckCircle, null, Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp), tint = DC.p.brand)
    }
}

/** A file row: icon, name, size (0 when unknown) and a line under it; a tap opens the file. */
@Composable
private fun FileLine(name: String, size: Long, sub: String?, onClick: () -> Unit, onLongClick: (() -> Unit)? = null) {
    val p = DC.p
    val ctx = LocalContext.current
    // pressable receives the long-press action first and the tap second. Clipping comes before the
    // background so the card is drawn rounded.
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clip(RoundedCornerShape(10.dp)).background(p.card)
        .pressable(onLongClick, onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.AutoMirrored.Filled.InsertDriveFile, null, Modifier.size(32.dp), tint = p.brand)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(name, color = p.link, fontSize = 15.sp, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The size appears only when positive, formatted through the context, and it is joined
            // to sub with a middle dot. With size 0 and no sub, the line is empty and its Text is
            // skipped.
            val line = listOfNotNull(size.takeIf { it > 0 }?.let { Formatter.formatShortFileSize(ctx, it) }, sub).joinToString(" · ")
            if (line.isNotEmpty()) Text(line, color = p.muted, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/** A file by its name, size and address; a tap opens it (when it has an address). */
@Composable
fun FileCard(name: String, size: Long, url: String?) {
    val handler = LocalUriHandler.current
    // With no url the tap does nothing, and errors from opening the address are swallowed.
    FileLine(name, size, null, { url?.let { runCatching { handler.openUri(it) } } })
}

/** A file attachment of a channel's file list. */
@Composable
fun AttachmentRow(a: Attachment) {
    val handler = LocalUriHandler.current
    // Has no subtitle and no long-press action.
    FileLine(a.filename, a.size, null, { runCatching { handler.openUri(a.url) } })
}

/** A file search result: who sent it and when; a tap opens it, a long press jumps to its message. */
@Composable
fun FileResult(vm: AppViewModel, msg: Message, att: Attachment, longJump: () -> Unit) {
    val handler = LocalUriHandler.current
    // The subtitle is the sender's name as resolved for the message's guild plus the formatted
    // time; a long press runs longJump.
    FileLine(att.filename, att.size, "${vm.nameIn(msg.guildId, msg.author.id)} · ${vm.formatMessageTime(msg.time)}",
        { runCatching { handler.openUri(att.url) } }, longJump)
}

/** A link posted in a channel, with who posted it; a tap opens it, a long press goes to the message. */
@Composable
fun LinkRow(m: Message, url: String, handler: UriHandler, p: Palette, model: AppViewModel) {
    // The first lambda is the long press: it opens the message's channel at this message, and does
    // nothing if the channel isn't known. The trailing lambda opens the link.
    Row(Modifier.fillMaxWidth().pressable({ model.channelById(m.channelId)?.let { model.openChannel(it, m.id) } }) { runCatching { handler.openUri(url) } }
        .padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Filled.Link, null, Modifier.size(24.dp), tint = p.icon)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(url, color = p.link, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Shows the poster's name as resolved for the message's guild, then the message time.
            Text("${model.nameIn(m.guildId, m.author.id)} · ${model.formatMessageTime(m.time)}", color = p.muted, fontSize = 12.sp, maxLines = 1)
        }
    }
}
