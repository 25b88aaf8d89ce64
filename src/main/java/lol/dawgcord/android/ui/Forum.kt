/*
 * Renders a forum channel as a feed of post cards and runs the sheet for starting a new post.
 * ForumScreen collects thread channels from the server's active and archived lists and from the
 * cached guild channels. It narrows them by the chosen tags, sorts them newest first and draws
 * each one with PostCard, which draws tags with TagChip. The shared ForumUi object links the
 * pieces: setting createIn to a forum id shows CreatePostSheet and makes ForumScreen reload, and
 * clearing it closes the sheet and reloads again. PostCard keeps each post's first message in
 * ForumUi.starters, so a thread's starter is not requested again while its entry stays in that
 * map.
 */
package lol.dawgcord.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Forum
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.ForumTag
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.data.Perm
import lol.dawgcord.android.data.Snowflake
import lol.dawgcord.android.i18n.plural
import lol.dawgcord.android.i18n.t
import lol.dawgcord.android.ui.nav.Route
import lol.dawgcord.android.ui.theme.DC

/**
 * The post list for a forum channel: the forum's guidelines, a tag filter bar,
 * a scrollable feed of post cards and (where permitted) a floating New Post
 * button. Tapping a post opens its thread chat; the create sheet lives apart
 * in [CreatePostSheet].
 */
@Composable
fun ForumScreen(vm: AppViewModel, forum: Channel) {
    val p = DC.p
    // Prefer the server's active thread list; fall back to the cached guild channels.
    var active by remember(forum.id) { mutableStateOf<List<Channel>?>(null) }
    // A failing archived request leaves an empty list, so archived posts are simply missing rather
    // than breaking the screen.
    var archived by remember(forum.id) { mutableStateOf<List<Channel>>(emptyList()) }
    // Holds the ids of the selected tags, and an empty list means no filtering. Keyed on the
    // forum, so the selection clears when the forum changes.
    val filter = remember(forum.id) { mutableStateListOf<String>() }
    val createOpen = ForumUi.createIn
    // Reload whenever the create-post sheet opens or closes.
    LaunchedEffect(forum.id, createOpen) {
        // If activeThreads throws or returns null, the cached guild channels are used instead,
        // keeping only unarchived threads whose parent is this forum.
        active = runCatching { vm.rest.activeThreads(forum.id) }.getOrNull()
            ?: vm.guildById(forum.guildId)?.channels
                ?.filter { it.isThread && it.parentId == forum.id && !it.archived }
                .orEmpty()
        archived = runCatching { vm.rest.archivedThreads(forum.id) }.getOrElse { emptyList() }
    }

    // The order of the merge matters: distinctBy keeps the first copy, so a server active entry
    // wins over the cached one and the archived one. The tag filter matches on any tag, so a post
    // tagged [a, b] shows under the filter [b, c]. A post whose lastMessageId is "900" sorts above
    // one with no last message and id "850". Ids that do not parse as Long become null and sort to
    // the end.
    val threads = (active.orEmpty())
        .plus(vm.guildById(forum.guildId)?.channels
            ?.filter { it.isThread && it.parentId == forum.id && vm.canSee(it) }.orEmpty())
        .plus(archived)
        .distinctBy { it.id }
        .filter { filter.isEmpty() || it.appliedTags.any { tag -> tag in filter } }
        .sortedByDescending { (it.lastMessageId ?: it.id).toLongOrNull() }
    // This one check drives both the wording of the empty state and whether the New Post button
    // appears.
    val canPost = vm.can(forum, Perm.SEND_MESSAGES)

    Column(Modifier.fillMaxSize().background(p.chat)) {
        TopBar(
            forum.name.orEmpty(),
            onBack = { closeChannel(vm) },
            leading = {
                Icon(
                    Icons.Rounded.Forum, null, Modifier.padding(start = 4.dp).size(22.dp),
                    tint = p.channelIcon,
                )
            },
            actions = {
                IconButton(onClick = {
                    vm.nav.push(Route.Search(forum.guildId, forum.id))
                }) { SearchGlyph(p) }
            },
        )
        // Draws a one-dp divider in the border colour at half that colour's own alpha.
        Box(Modifier.fillMaxWidth().height(1.dp).background(p.border.copy(alpha = p.border.alpha * .5f)))
        // The 96 dp bottom padding lets the last card scroll above the New Post button at the
        // bottom of the screen.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(),
            contentPadding = PaddingValues(12.dp, 12.dp, 12.dp, 96.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The guidelines card appears only when the topic has non-whitespace text.
            forum.topic?.takeIf { it.isNotBlank() }?.let { topic ->
                item("guidelines") {
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(p.modSubtle)
                            .padding(16.dp),
                    ) {
                        Text(
                            "GUIDELINES", color = p.brand, fontSize = 11.sp,
                            fontWeight = FontWeight.ExtraBold, letterSpacing = 0.7.sp,
                        )
                        Spacer(Modifier.height(4.dp))
                        Text(topic, color = p.header, fontSize = 15.sp)
                    }
                }
            }
            // The filter bar appears only when the forum defines tags. Each tap toggles a tag id
            // in the filter, which recomputes the threads on the next composition.
            if (forum.availableTags.isNotEmpty()) {
                item("tags") {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        for (tag in forum.availableTags) {
                            TagChip(
                                vm, tag, selected = tag.id in filter, compact = false,
                            ) {
                                if (tag.id in filter) filter.remove(tag.id) else filter.add(tag.id)
                            }
                        }
                    }
                }
            }
            when {
                // The spinner shows only while the first load is pending and no cached threads
                // exist. Cached threads appear at once, before the server answers. Once active is
                // set, an empty result falls to the next branch instead.
                active == null && threads.isEmpty() ->
                    item("loading") {
                        Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(
                                color = DC.p.brand, strokeWidth = 2.5.dp, modifier = Modifier.size(26.dp),
                            )
                        }
                    }
                // This branch also shows when the tag filter excludes every post, not only when
                // the forum has no posts.
                threads.isEmpty() ->
                    item("empty") {
                        Column(
                            Modifier.fillMaxWidth().padding(20.dp, 24.dp, 20.dp, 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text("No posts yet", color = DC.p.header, fontWeight = FontWeight.Bold)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                if (canPost) "Be the first to start a discussion."
                                else "Nothing has been posted in this forum yet.",
                                color = DC.p.muted, fontSize = 13.sp,
                            )
                        }
                    }
                else -> items(threads, key = { it.id }) { thread ->
                    PostCard(vm, forum, thread)
                }
            }
        }
    }

    // The button appears only for users with SEND_MESSAGES in the forum. Tapping it sets
    // ForumUi.createIn, which opens CreatePostSheet and, through the LaunchedEffect key above,
    // reloads the list.
    if (canPost) {
        Box(
            Modifier.fillMaxSize().navigationBarsPadding().padding(16.dp),
            contentAlignment = Alignment.BottomCenter,
        ) {
            DButton(t("New Post"), { ForumUi.createIn = forum.id }, icon = Icons.Rounded.Add)
        }
    }
}

/** One selectable forum tag — emoji prefix and name. */
@Composable
internal fun TagChip(
    vm: AppViewModel,
    tag: ForumTag,
    selected: Boolean,
    compact: Boolean = false,
    onClick: (() -> Unit)? = null,
) {
    val p = DC.p
    // A selected chip gets a tinted background and a brand-coloured border. The chip is clickable
    // only when onClick is given, so the compact chips on post cards only display tags.
    Row(
        Modifier
            .clip(CircleShape)
            .background(
                if (selected) p.brand.copy(alpha = 0.22f) else p.modSubtle,
            )
            .then(if (selected) Modifier.border(1.dp, p.brand, CircleShape) else Modifier)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(
                horizontal = if (compact) 8.dp else 12.dp,
                vertical = if (compact) 3.dp else 6.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val size = if (compact) 14.dp else 16.dp
        when {
            // A custom emoji id takes precedence and is loaded from the emoji endpoint. emojiName
            // is drawn only when there is no id.
            tag.emojiId != null ->
                AsyncImage(vm.endpoints.emoji(tag.emojiId), null, Modifier.size(size))
            tag.emojiName != null -> EmojiImage(tag.emojiName, size)
        }
        // The gap appears only when an emoji was drawn, so a chip without an emoji starts straight
        // with its name.
        if (tag.emojiId != null || tag.emojiName != null) Spacer(Modifier.width(4.dp))
        Text(
            tag.name,
            color = if (selected) p.header else p.text,
            fontSize = if (compact) 12.sp else 13.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** One post: title, opener, starter excerpt, tags and message count. */
@Composable
internal fun PostCard(vm: AppViewModel, forum: Channel, post: Channel) {
    val p = DC.p
    // Fetch each post's starter message once and cache it by thread id.
    LaunchedEffect(post.id) {
        // containsKey is true even when the stored value is null, so a pending or failed fetch is
        // not retried while its entry remains.
        if (ForumUi.starters.containsKey(post.id)) return@LaunchedEffect
        // Writes a null placeholder before the request, so recompositions and other cards for the
        // same thread see the entry and skip fetching.
        ForumUi.starters[post.id] = null
        ForumUi.starters[post.id] = runCatching {
            // Asks for one message before id + 1, which returns the newest message whose id is at
            // most the thread id. For example, thread 1000 queries before "1001". Any failure,
            // including a non-numeric id, caches null.
            vm.rest.messages(post.id, limit = 1, before = (post.id.toLong() + 1).toString())
                .mapNotNull { Message.parse(it) }.firstOrNull()
        }.getOrNull()
    }
    val starter = ForumUi.starters[post.id]
    // The thread's ownerId is preferred, with the starter's author as a fallback. When both are
    // missing, the whole author row is left out.
    val opener = post.ownerId ?: starter?.author?.id
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(p.card)
            .clickable { openChannel(vm, post) }
            .padding(14.dp),
    ) {
        if (opener != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                UserAvatar(vm, opener, 20.dp, guildId = forum.guildId)
                Spacer(Modifier.width(6.dp))
                Text(
                    vm.nameIn(forum.guildId, opener),
                    color = p.muted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                // The age comes from the last message id, or from the thread id if there is none.
                // When timeMillis gives null, only the separator dot is shown.
                val latest = Snowflake.timeMillis(post.lastMessageId ?: post.id)
                Text(
                    " · ${latest?.let { shortAge(it) } ?: ""}", color = p.muted, fontSize = 12.sp,
                )
            }
        }
        Row(Modifier.padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Locked and archived posts both show the same lock icon before the title.
            if (post.locked || post.archived) {
                Icon(
                    Icons.Rounded.Lock, null, Modifier.size(16.dp), tint = p.muted,
                )
                Spacer(Modifier.width(4.dp))
            }
            Text(
                post.name.orEmpty(),
                color = p.header, fontSize = 17.sp, fontWeight = FontWeight.Bold,
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
        }
        // The excerpt is the starter's content as vm.contentOf renders it. A missing starter or
        // blank content draws nothing.
        starter?.let(vm::contentOf)?.takeIf { it.isNotBlank() }?.let { excerpt ->
            Text(
                excerpt, color = p.text, fontSize = 14.sp, maxLines = 3,
                overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(top = 4.dp),
            )
        }
        // Only the first image attachment is previewed, and its proxy URL is used in preference to
        // the direct URL.
        val image = starter?.attachments?.firstOrNull { it.isImage }
        if (image != null) {
            AsyncImage(
                image.proxyUrl ?: image.url, null,
                modifier = Modifier
                    .padding(top = 8.dp)
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
        }
        // Iterating the forum's available tags keeps the forum's tag order and drops applied ids
        // that the forum no longer lists.
        val tags = forum.availableTags.filter { it.id in post.appliedTags }
        if (tags.isNotEmpty()) {
            FlowRow(
                Modifier.padding(top = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                for (tag in tags) TagChip(vm, tag, selected = false, compact = true)
            }
        }
        Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Rounded.ChatBubbleOutline, null, Modifier.size(16.dp), tint = p.muted,
            )
            Spacer(Modifier.width(4.dp))
            // When messageCount is unknown, the card shows "Open" instead of a count.
            Text(
                post.messageCount?.let { plural(it, "%d message", "%d messages") } ?: t("Open"),
                color = p.muted, fontSize = 13.sp,
            )
        }
    }
}

/** Sheet for creating a forum post: title, message and tags. */
@Composable
fun CreatePostSheet(vm: AppViewModel) {
    // Nothing is drawn unless a forum id has been set in ForumUi.createIn.
    val forumId = ForumUi.createIn ?: return
    // An id that resolves to no channel clears createIn, so the sheet closes instead of trying
    // again on every composition.
    val forum = vm.channelById(forumId) ?: run { ForumUi.createIn = null; return }
    val p = DC.p
    val dismiss = { ForumUi.createIn = null }
    // The draft title, body and tags are keyed on forumId, so opening the sheet for another forum
    // starts blank.
    val title = remember(forumId) { mutableStateOf("") }
    val body = remember(forumId) { mutableStateOf("") }
    val selected = remember(forumId) { mutableStateListOf<String>() }
    // Set while the create request runs, which puts the Post button into its loading state.
    val busy = remember { mutableStateOf(false) }
    // Flag bit set when the forum requires a tag on new posts.
    val required = forum.flags and 0x10L != 0L
    // Only users allowed to manage threads are offered the moderated tags below.
    val mod = vm.can(forum, Perm.MANAGE_THREADS)
    DSheet(onDismiss = dismiss) {
        Column(Modifier.padding(horizontal = 16.dp)) {
            Text(
                t("New Post"), fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                color = p.header, modifier = Modifier.padding(vertical = 8.dp),
            )
            Text(t("in %s", forum.name.orEmpty()), color = p.muted, fontSize = 13.sp)
            Spacer(Modifier.height(12.dp))
            DTextField(
                title.value, { title.value = it.take(100) },
                label = t("Post Title"), placeholder = t("Give it a title"),
            )
            Spacer(Modifier.height(10.dp))
            DTextField(
                body.value, { body.value = it.take(2000) },
                label = t("Message"), placeholder = t("Say something about it"),
                singleLine = false, minLines = 3,
            )
            // Moderated tags are offered only to those who may moderate threads.
            val tags = forum.availableTags.filter { !it.moderated || mod }
            // The tag section is hidden when no tags are visible to this user.
            if (tags.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                SectionLabel(
                    if (required) t("Tags (pick at least one)") else t("Tags"),
                )
                FlowRow(
                    Modifier.padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    for (tag in tags) {
                        TagChip(
                            vm, tag, selected = tag.id in selected, compact = false,
                        ) {
                            if (tag.id in selected) selected.remove(tag.id)
                            else selected.add(tag.id)
                        }
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            // The title and body are trimmed before sending. The enabled check uses isNotBlank, so
            // neither can be empty after trimming, and a required-tag forum also needs at least
            // one selected tag.
            DButton(
                t("Post"), {
                    busy.value = true
                    vm.launch {
                        // Any exception from createForumPost turns into null here.
                        val thread = runCatching {
                            vm.rest.createForumPost(
                                forum.id, title.value.trim(), body.value.trim(),
                                selected.toList(),
                            )
                        }.getOrNull()
                        // busy is cleared on both outcomes. On failure the sheet stays open with
                        // the draft intact, so the user can retry.
                        busy.value = false
                        if (thread != null) {
                            // Dismissing clears createIn, which closes the sheet and reloads the
                            // forum list before the new thread opens.
                            dismiss()
                            openChannel(vm, thread)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = title.value.isNotBlank() && body.value.isNotBlank() &&
                    (!required || selected.isNotEmpty()),
                loading = busy.value,
            )
            Spacer(Modifier.height(16.dp))
        }
    }
}
