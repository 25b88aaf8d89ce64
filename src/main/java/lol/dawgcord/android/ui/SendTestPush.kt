package lol.dawgcord.android.ui

import androidx.compose.runtime.MutableState


import lol.dawgcord.android.DawgcordApp
import lol.dawgcord.android.data.int
import lol.dawgcord.android.data.str
import lol.dawgcord.android.i18n.t

/**
 * Ask the server to deliver a test notification and report the verdict.
 *
 * We make sure this device holds a push token first; if registering yields a
 * message, that message is reported and no test is sent.
 */
internal suspend fun sendTestPush(
    vm: AppViewModel,
    pushStatus: MutableState<Pair<String, Boolean>?>,
    testing: MutableState<Boolean>,
) {
    // A non-null result from registerNow is a message to show; no test is sent, and testing is
    // cleared so the spinner stops.
    DawgcordApp.instance.push.registerNow(vm.rest)?.let {
        pushStatus.value = it to false
        testing.value = false
        return
    }

    // Network or server failures are caught here and reported with the exception's message.
    runCatching { vm.rest.testPush() }
        .onSuccess { reply ->
            val devices = reply.int("devices") ?: 0
            val delivered = reply.int("delivered") ?: 0
            val problem = reply.str("problem")
            // Missing counts read as zero, so an empty reply reports the device as unregistered.
            pushStatus.value = when {
                devices == 0 -> t("This device isn't registered for push notifications yet.") to false
                delivered == 0 -> t("Firebase didn't deliver the test: %s", problem ?: t("unknown error")) to false
                else -> t("Sent to %d device(s). Close the app or lock your phone to see it.", delivered) to true
            }
        }
        .onFailure { pushStatus.value = t("The server couldn't send a test: %s", it.message ?: "") to false }
    testing.value = false
}
