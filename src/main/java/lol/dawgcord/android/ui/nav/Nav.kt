package lol.dawgcord.android.ui.nav

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Pushes take effect at once, but pop() only raises a request (pendingPop, popTick); the stack
 * shrinks only through popImmediately, popWhile or clear.
 */
class Nav {
    /** Index 0 is the root. */
    val stack = mutableStateListOf<Route>()

    val top: Route? get() = stack.lastOrNull()

    /** Slide offset used by the push/pop transition. */
    val offset = Animatable(0f)

    /** True while a push or pop animation runs. */
    var animating by mutableStateOf(false)
        internal set

    /** The route currently being pushed (null = no push in flight). */
    internal var entering = mutableStateOf<Route?>(null)

    /** The last chat removed from the stack when its removal left the stack empty. */
    var forward by mutableStateOf<Route?>(null)

    /** Bumped on each pop request. */
    var popTick by mutableStateOf(0)
        private set

    /** Set when pop() has requested a pop that has not been carried out yet. */
    internal var pendingPop = false

    /** Called with each route that leaves the stack through popImmediately, popWhile
     *  or clear. clear() fires it for its entire contents. */
    var onRemoved: ((Route) -> Unit)? = null

    fun push(route: Route) {
        // Pushing a route equal to the current top does nothing, so repeated pushes of the same
        // route leave one entry.
        if (stack.lastOrNull() == route) return
        // Opening a chat drops the parked forward chat.
        if (route is Route.Chat) forward = null
        stack.add(route)
        entering.value = route
    }

    /** Like [push], but without marking the route as entering. */
    internal fun pushInPlace(route: Route) {
        if (stack.lastOrNull() == route) return
        if (route is Route.Chat) forward = null
        stack.add(route)
    }

    fun replaceTop(route: Route) {
        // On an empty stack this falls back to push, which marks the route as entering. Otherwise
        // the old top is swapped without reaching onRemoved and without clearing forward.
        if (stack.isEmpty()) {
            push(route)
            return
        }
        stack[stack.lastIndex] = route
    }

    /**
     * Nothing is removed here. It returns false only on an empty stack, and true means a pop was
     * requested, not performed.
     */
    fun pop(): Boolean {
        if (stack.isEmpty()) return false
        pendingPop = true
        // A pop ends any push in flight.
        entering.value = null
        popTick++
        return true
    }

    fun popImmediately() {
        if (stack.isNotEmpty()) notifyRemoved(stack.removeAt(stack.lastIndex))
    }

    fun popWhile(predicate: (Route) -> Boolean) {
        while (stack.isNotEmpty() && predicate(stack.last())) notifyRemoved(stack.removeAt(stack.lastIndex))
    }

    fun clear() {
        while (stack.isNotEmpty()) notifyRemoved(stack.removeAt(stack.lastIndex))
        // This reset comes after the loop because removing the last chat would otherwise leave it
        // parked as forward.
        forward = null
    }

    private fun notifyRemoved(route: Route) {
        // A chat whose removal empties the stack is parked as the forward route,
        // keeping its first field and clearing its second.
        if (route is Route.Chat && stack.isEmpty()) forward = route.copy(route.component1(), null)
        onRemoved?.invoke(route)
    }

    inline fun <reified T : Route> has(): Boolean = stack.any { it is T }
}
