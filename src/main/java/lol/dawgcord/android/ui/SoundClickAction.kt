/*
 * Callback that passes its stored sound to the given onSound handler when invoked.
 */
package lol.dawgcord.android.ui

import lol.dawgcord.android.data.Sound

internal class SoundClickAction(
    private val onSound: Function1<Sound, Unit>,
    private val sound: Sound,
) : Function0<Unit> {
    override fun invoke() {
        onSound.invoke(sound)
    }
}
