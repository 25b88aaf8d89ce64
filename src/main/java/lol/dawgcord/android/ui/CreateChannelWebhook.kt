package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState
import lol.dawgcord.android.data.Channel
import lol.dawgcord.android.i18n.t

// Creates a webhook named from t("Captain Hook") on the channel; on success the
// tick is bumped, a failed create just toasts the error.
suspend fun createChannelWebhook(model: AppViewModel, channel: Channel, tick: MutableState<Int>) {
    // Only the tick bump signals success; the value returned by createWebhook is not used.
    runCatching { model.rest.createWebhook(channel.id, t("Captain Hook")) }
        .onSuccess { tick.value = tick.value + 1 }
        .onFailure { model.setToast(errorText(it)) }
}
