/*
 * Shows the pending "What's New" post from WhatsNewUi as a dismissible, scrollable sheet. A
 * launched effect asks WhatsNewUi.check to look for a post once the gateway is connected. The
 * sheet is drawn only while WhatsNewUi.post is non-null, and its fields are read by key through
 * str and arr. Dismissing the sheet or pressing "Got it" both hand control back through
 * WhatsNewUi.close.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Gateway
import lol.dawgcord.android.data.arr
import lol.dawgcord.android.data.objects
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.theme.DC

/** Shows the current "What's New" post in a sheet: banner, title,
 *  markdown body and social links. */
@Composable
fun WhatsNewHost(vm: AppViewModel) {
    // The effect restarts whenever the user id or connection state changes, so signing in as
    // someone else or reconnecting triggers a fresh check; states other than CONNECTED do nothing.
    LaunchedEffect(vm.me?.id, vm.connection) {
        if (vm.connection == Gateway.State.CONNECTED) WhatsNewUi.check(vm)
    }
    // The effect sits above this early return so it still runs while no post is shown yet.
    val post = WhatsNewUi.post ?: return
    val p = DC.p
    val uri = LocalUriHandler.current
    DSheet(onDismiss = { WhatsNewUi.close(vm) }) {
        // Height is capped at 640dp; longer posts scroll inside the sheet instead of growing it.
        Column(
            modifier = Modifier.fillMaxWidth()
                .heightIn(max = 640.dp)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            Text(
                t("What's New").uppercase(), color = p.brandText,
                fontSize = 12.sp, fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(6.dp))
            // Optional banner (16:9), clipped on its own Box.
            val banner = post.str("banner_url")
            // Without a banner URL, both the image box and its trailing 12dp gap are skipped, so
            // the title sits right under the header.
            if (banner != null) {
                Box(
                    modifier = Modifier.fillMaxWidth()
                        .aspectRatio(16f / 9f)
                        .clip(RoundedCornerShape(16.dp))
                        .background(p.modSubtle),
                    contentAlignment = Alignment.TopStart,
                ) {
                    AsyncImage(
                        model = banner, contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
                Spacer(Modifier.height(12.dp))
            }
            // A missing title renders as empty text rather than hiding the row, while a missing
            // subtitle below is left out entirely.
            Text(
                post.str("title").orEmpty(), color = p.header,
                fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
            )
            post.str("subtitle")?.let {
                Text(
                    it, color = p.muted, fontSize = 15.sp,
                    modifier = Modifier.padding(top = 4.dp),
                )
            }
            Spacer(Modifier.height(10.dp))
            // The MdContext is remembered without keys, so the instance built on first composition
            // is reused on every recomposition.
            MarkdownText(
                post.str("body").orEmpty(),
                remember { MdContext(vm, null) },
                fontSize = 15.sp,
            )
            // A missing or non-array "social_links" yields an empty list, which skips the whole
            // links row and its spacer.
            val links = post.arr("social_links")?.objects().orEmpty()
            if (links.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    links.forEach { l ->
                        val u = l.str("url") ?: return@forEach
                        DButton(l.str("label") ?: u,
                            { runCatching { uri.openUri(u) } },
                            kind = ButtonKind.SECONDARY,
                            leadingIcon = Icons.AutoMirrored.Filled.OpenInNew,
                            compact = true)
                    }
                }
            }
            Spacer(Modifier.height(16.dp))
            // Does the same as dismissing the sheet.
            DButton(t("Got it"), { WhatsNewUi.close(vm) }, modifier = Modifier.fillMaxWidth())
            Spacer(Modifier.height(16.dp))
        }
    }
}
