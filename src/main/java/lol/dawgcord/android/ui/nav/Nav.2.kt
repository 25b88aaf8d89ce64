package lol.dawgcord.android.ui.nav

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.platform.LocalDensity
import kotlinx.coroutines.launch
import lol.dawgcord.android.ui.theme.DC
import lol.dawgcord.android.ui.theme.LocalReduceMotion
import kotlin.math.abs

/** Release velocity (px/s) past which a drag-back commits the pop. */
private const val FLING_VELOCITY = 380f

/** Share of the touch slop a horizontal drag must travel before it starts. */
private const val SLOP_FACTOR = 0.4f

private val PageEasing = CubicBezierEasing(0.2f, 0.9f, 0.3f, 1.0f)

@Composable
fun NavHost(
  nav: Nav,
  background: @Composable () -> Unit,
  home: @Composable () -> Unit,
  page: @Composable (Route) -> Unit,
) {
  val holder = rememberSaveableStateHolder()
  val scope = rememberCoroutineScope()
  val reduceMotion = LocalReduceMotion.current
  BoxWithConstraints(Modifier.fillMaxSize()) {
    val widthPx = with(LocalDensity.current) { maxWidth.toPx() }

    LaunchedEffect(nav.entering.value) {
      if (nav.entering.value == null) return@LaunchedEffect
      if (reduceMotion) {
        nav.offset.snapTo(0f)
      } else {
        // Entering pages start fully off to the right and slide to 0.
        nav.offset.snapTo(1f)
        nav.animating = true
        try { nav.offset.animateTo(0f, tween(300, easing = PageEasing)) }
        finally { nav.animating = false }
      }
      // This is skipped if the effect is cancelled mid-animation. The finally block still resets
      // animating.
      nav.entering.value = null
    }
    // Pops run as animated slides: slide the top page off to full width,
    // detach it, then snap back to the identity state.
    LaunchedEffect(nav.popTick) {
      if (!nav.pendingPop) return@LaunchedEffect
      // The flag is cleared before the suspending animation, so a later tick can't replay this
      // pop.
      nav.pendingPop = false
      nav.animating = true
      try {
        nav.offset.animateTo(1f, if (reduceMotion) tween(120) else tween(260, easing = PageEasing))
        // Same order as the drag-back: detach first, then reset the offset.
        nav.popImmediately()
        nav.offset.snapTo(0f)
      } finally {
        nav.animating = false
      }
    }

    // forwardOffset animates a forward swipe: 1 = hidden on the right,
    // 0 = fully revealed.
    val forwardOffset = remember { Animatable(1f) }
    val forwardRoute = remember { mutableStateOf<Route?>(null) }

    val stack = nav.stack.toList()
    // While the stack is empty, a forward swipe shows its destination as the
    // only pane.
    val route = if (stack.isEmpty()) forwardRoute.value else null
    val renderStack = if (route != null) listOf(route) else stack
    val last = renderStack.lastIndex
    // The forward pane follows forwardOffset, pages on the stack follow nav.offset.
    val paneOffset = if (route != null) forwardOffset.value else nav.offset.value

    background()

    // Home layer: composed while at most one pane lies on top of it.
    if (last <= 0) {
      Box(
        Modifier
          .fillMaxSize()
          .graphicsLayer {
            if (last == 0 && !reduceMotion) {
              // Parallax shifts the layer underneath. With a 1000px width and offset 0.5, that
              // gives -140px; at offset 1 it gives 0.
              translationX = -(1f - paneOffset) * widthPx * 0.28f
            }
          }
          .background(DC.p.background())
          // With an empty stack, Home is the forward swipe zone.
          .then(if (stack.isNotEmpty()) {
            Modifier
          } else {
            // Keyed on nav.forward so the handler restarts when the destination changes. With a
            // null destination there is no forward gesture.
            Modifier.pointerInput(nav.forward) {
              val forward = nav.forward ?: return@pointerInput
              val forwardVelocity = VelocityTracker()
              awaitEachGesture {
                // The Initial pass with requireUnconsumed = false lets this parent see the down
                // before children consume it.
                val down = awaitFirstDown(
                  requireUnconsumed = false, pass = PointerEventPass.Initial)
                forwardVelocity.resetTracking()
                val start = awaitHorizontalStart(down, viewConfiguration.touchSlop * SLOP_FACTOR, -1,
                  PointerEventPass.Initial) ?: return@awaitEachGesture
                forwardRoute.value = forward
                scope.launch { forwardOffset.snapTo(1f) }
                followDrag(start.id) { c, dx ->
                  forwardVelocity.addPosition(c.uptimeMillis, c.position)
                  scope.launch {
                    forwardOffset.snapTo((forwardOffset.value + dx / widthPx).coerceIn(0f, 1f))
                  }
                }
                val fling = forwardVelocity.calculateVelocity().x
                scope.launch {
                  // A commit needs at least 22% revealed (offset below 0.78) or a leftward fling
                  // faster than FLING_VELOCITY.
                  if (forwardOffset.value < 0.78f || fling < -FLING_VELOCITY) {
                    forwardOffset.animateTo(0f, spring(stiffness = 400f))
                    // The route is pushed before forwardRoute is cleared, so the revealed page
                    // stays on screen throughout the handover.
                    nav.push(forward)
                  } else {
                    forwardOffset.animateTo(1f, spring(stiffness = 1500f))
                  }
                  forwardRoute.value = null
                  forwardOffset.snapTo(1f)
                }
              }
            }
          }),
      ) {
        holder.SaveableStateProvider("home") { home() }
        if (last >= 0) {
          // The scrim darkens up to 0.32 alpha as the pane above covers this layer.
          Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = (1f - paneOffset) * 0.32f)))
        }
      }
    }

    renderStack.forEachIndexed { i, r ->
      val isTop = i == last
      val isCr = i == last - 1
      // A Voice or Stream page under the top one stays out of composition
      // while the top page rests and nothing animates.
      val hide = isCr && (r is Route.Voice || r is Route.Stream) &&
        !(paneOffset > 0f) && !nav.animating
      if ((isTop || isCr) && !hide) {
        // Keying by route keeps each page's composition attached to its route when indices shift.
        key(r) {
          Box(
            Modifier
              .fillMaxSize()
              .graphicsLayer {
                if (isTop) {
                  // Reduced motion fades the top page instead of sliding it.
                  if (reduceMotion) alpha = 1f - paneOffset
                  else translationX = paneOffset * widthPx
                } else if (!reduceMotion) {
                  translationX = -(1f - paneOffset) * widthPx * 0.28f
                }
              }
              // Drag-back: a right swipe on the top page slides it off.
              // Ignored while a transition animates, and never on a forward pane.
              .then(if (isTop && route == null) {
                Modifier.pointerInput(r) {
                  val velocity = VelocityTracker()
                  awaitEachGesture {
                    val down = awaitFirstDown(
                      requireUnconsumed = false, pass = PointerEventPass.Initial)
                    velocity.resetTracking()
                    // Checked after the down, so a touch during an animation is ignored for the
                    // whole gesture.
                    if (nav.animating) return@awaitEachGesture
                    val start = awaitHorizontalStart(down, viewConfiguration.touchSlop * SLOP_FACTOR, +1,
                      PointerEventPass.Initial) ?: return@awaitEachGesture
                    followDrag(start.id) { c, dx ->
                      velocity.addPosition(c.uptimeMillis, c.position)
                      scope.launch {
                        nav.offset.snapTo((nav.offset.value + dx / widthPx).coerceIn(0f, 1f))
                      }
                    }
                    // Fling velocity after release commits the pop even if
                    // the drag stopped short.
                    val fling = velocity.calculateVelocity().x
                    scope.launch {
                      // The threshold mirrors the forward swipe: a 22% drag or a rightward fling
                      // commits.
                      if (nav.offset.value > 0.22f || fling > FLING_VELOCITY) {
                        nav.animating = true
                        try {
                          nav.offset.animateTo(1f, spring(stiffness = 400f))
                          // The pop comes before the snap back to 0. Otherwise the leaving page
                          // would jump back into view for a frame.
                          nav.popImmediately()
                          nav.offset.snapTo(0f)
                        } finally {
                          nav.animating = false
                        }
                      } else {
                        nav.offset.animateTo(0f, spring(stiffness = 1500f))
                      }
                    }
                  }
                }
              } else Modifier),
          ) {
            Box(Modifier.fillMaxSize().background(DC.p.background())) {
              // Saved state is keyed by the route's string form, so a page hidden and recomposed
              // gets its state back.
              holder.SaveableStateProvider(r.toString()) { page(r) }
            }
            if (isCr) {
              Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = (1f - paneOffset) * 0.32f)))
            }
          }
        }
      }
    }
  }
}

/** Waits until the pointer of [down] moves past [slop] horizontally in
 *  [direction] (positive = right) and returns that change, consumed.
 *  Returns null on release, consumption, a vertical-dominant move or a
 *  move in the other direction. */
private suspend fun AwaitPointerEventScope.awaitHorizontalStart(
  down: PointerInputChange,
  slop: Float,
  direction: Int,
  pass: PointerEventPass = PointerEventPass.Main,
): PointerInputChange? {
  var dx = 0f
  var dy = 0f
  while (true) {
    // Any event that doesn't carry the original pointer ends the attempt.
    val change = awaitPointerEvent(pass).changes.firstOrNull { it.id == down.id } ?: return null
    if (!change.pressed || change.isConsumed) return null
    dx += change.position.x - change.previousPosition.x
    dy += change.position.y - change.previousPosition.y
    // A move counts as vertical once it passes 1.4 times the slop and outweighs the horizontal
    // travel. With a slop of 4px, dx = 5 and dy = 3 starts a drag because 5 > 4 and 5 > 3.3.
    if (abs(dy) > 1.4f * slop && abs(dy) > abs(dx)) return null
    if (abs(dx) > slop && abs(dx) > abs(dy) * 1.1f) {
      // Travel past the slop the wrong way ends the attempt rather than waiting for the pointer to
      // come back.
      if ((dx > 0f) != (direction > 0)) return null
      change.consume()
      return change
    }
  }
}

/** Reports each horizontal move of [pointer] to [onMove] until every pointer
 *  is up; when the tracked pointer lifts, another pressed one takes over. */
private suspend fun AwaitPointerEventScope.followDrag(
  pointer: PointerId,
  onMove: (PointerInputChange, Float) -> Unit,
) {
  var id = pointer
  while (true) {
    val event = awaitPointerEvent(PointerEventPass.Initial)
    val change = event.changes.firstOrNull { it.id == id }
    // When the tracked pointer lifts, another pressed pointer carries on the drag. With none left,
    // the drag is over.
    if (change == null || !change.pressed) {
      val next = event.changes.firstOrNull { it.pressed } ?: return
      id = next.id
    } else {
      val dx = change.position.x - change.previousPosition.x
      // This runs in the Initial pass, so consuming here keeps child scrollables from also acting
      // on the same move.
      change.consume()
      onMove(change, dx)
    }
  }
}
