package lol.dawgcord.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.filled.AddReaction
import androidx.compose.material.icons.filled.Apps
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.ChatBubble
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material.icons.filled.MarkChatUnread
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.runtime.Composable
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.data.Message
import lol.dawgcord.android.i18n.t

/** Message action sheet list — see [MessageSheet]. */
internal class MessageSheetContent(
    private val canSend: Boolean,
    private val msg: Message,
    private val vm: AppViewModel,
    private val close: () -> Unit,
    private val own: Boolean,
    private val channel: Channel?,
    private val manage: Boolean,
    private val dev: Boolean,
) : @Composable (ColumnScope) -> Unit {
  /**
   * Actions appear in the order listed, and each condition is checked again on every
   * recomposition.
   */
  @Composable
  override fun invoke(s: ColumnScope) {
    if (canSend && !msg.isSystem) SheetAction(t("Reply"), Icons.AutoMirrored.Filled.Reply, { startReply(vm, msg); close() })
    // Edit is offered only for the user's own plain messages: not system messages, not
    // webhook-sent, not forwards.
    if (own && !msg.isSystem && msg.webhookId == null && !vm.isForward(msg)) SheetAction(t("Edit Message"), Icons.Filled.Edit, { startEdit(vm, msg); close() })
    // Actions that open another sheet or dialog call close() first; the others act, then close.
    if (msg.reactions.isNotEmpty()) SheetAction(t("View Reactions"), Icons.Filled.AddReaction, { close(); vm.setReactionsSheet(msg to null) })
    if (channel != null && vm.canCreateThreads(channel) && !msg.isSystem) SheetAction(t("Create Thread"), Icons.Filled.Forum, { close(); ThreadUi.setFromMessage(msg) })
    SheetAction(t("Mark Unread"), Icons.Filled.MarkChatUnread, { vm.markUnread(msg); close() })
    // Label and new state both come from msg.pinned, so a tap sets the opposite of what is shown.
    if (manage) SheetAction(if (msg.pinned) t("Unpin Message") else t("Pin Message"), Icons.Filled.PushPin, { setPinned(vm, msg, !msg.pinned); close() })
    // Hidden when the displayed content is blank, so nothing empty gets copied.
    if (vm.contentOf(msg).isNotBlank()) SheetAction(t("Copy Text"), Icons.Filled.ContentCopy, { vm.copyToClipboard(vm.contentOf(msg)); close() })
    if (!msg.isSystem && channel != null) SheetAction(t("Apps"), Icons.Filled.Apps, { close(); messageApps = msg })
    // Direct messages are offered only from guild channels, and never to oneself, bots or system
    // authors.
    if (!own && !msg.author.bot && !msg.author.system && channel?.guildId != null) SheetAction(t("Message"), Icons.Filled.ChatBubble, { close(); vm.openDm(msg.author.id) })
    SheetAction(t("Copy Message Link"), Icons.Filled.Link, {
      // The message's own guild id wins over the channel's; both may be null.
      vm.copyToClipboard(vm.endpoints.messageLink(msg.guildId ?: channel?.guildId, msg.channelId, msg.id)); close()
    })
    // Safety cards don't count, so at least one other embed must exist.
    if ((own || manage) && msg.embeds.any { !it.isSafetyCard }) SheetAction(t("Remove Embeds"), Icons.Filled.LinkOff, { vm.suppressEmbeds(msg); close() })
    if (dev) SheetAction(t("Copy Message ID"), Icons.Filled.Badge, { vm.copyToClipboard(msg.id); close() })
    if (!own && !msg.author.system) SheetAction(t("Report Message"), Icons.Filled.Flag, { close(); vm.setReportTarget(ReportTarget("message", msg.id, msg.channelId, msg.guildId ?: channel?.guildId)) }, danger = true)
    if ((own || manage) && !msg.isSystem) SheetAction(t("Delete Message"), Icons.Filled.Delete, {
      // Deletion runs only from the confirm callback, after this sheet has closed.
      close(); vm.confirm(t("Delete Message"), t("Are you sure you want to delete this message?"), t("Delete")) { deleteMessage(vm, msg) }
    }, danger = true)
  }
}
