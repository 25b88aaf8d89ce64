package lol.dawgcord.android.voice

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/** Keep checking DAVE health every 2s while the scope is active. */
internal suspend fun CoroutineScope.monitorDaveHealth(controller: DaveController) {
    while (isActive) {
        // The delay comes first, so the first check runs 2s after start.
        delay(2000)
        controller.checkHealth()
    }
}
