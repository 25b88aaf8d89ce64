/*
 * Lets a DisposableEffect end by detaching a lifecycle observer.
 */
package lol.dawgcord.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposer(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Removes just this observer from the owner's lifecycle.
     */
    override fun dispose() = owner.lifecycle.removeObserver(observer)
}
