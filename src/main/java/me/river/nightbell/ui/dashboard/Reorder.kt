package me.river.nightbell.ui.dashboard

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.toOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import me.river.nightbell.ui.components.minTouchTarget
import me.river.nightbell.ui.icons.NightbellIcons
import me.river.nightbell.ui.theme.nightbellColors

/**
 * A new GridReorderState is built whenever gridState or scope changes; otherwise the same instance
 * survives recomposition.
 */
@Composable
fun rememberGridReorderState(
    gridState: LazyGridState,
    scope: CoroutineScope,
): GridReorderState = remember(gridState, scope) { GridReorderState(gridState, scope) }

/**
 * Drag-handle for a single monitor card. Starts a drag on press-and-move
 * (no long-press), haptic-ticks when the drag begins, and forwards the
 * per-event pointer delta to [onDrag].
 *
 * On release (or when the pointer disappears) [onDragEnd] is called if a drag was started.
 */
@Composable
fun ReorderHandle(
    monitorName: String,
    onDragStart: () -> Unit,
    onDrag: (offset: Offset) -> Unit,
    onDragEnd: () -> Unit,
    onMoveUp: (() -> Unit)?,
    onMoveDown: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    val haptic = LocalHapticFeedback.current

    Box(
        modifier = modifier
            .size(minTouchTarget)
            .pointerInput(monitorName) {
                awaitEachGesture {
                    // requireUnconsumed = false lets a press that another handler already consumed
                    // still start tracking.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    // Consume the press immediately.
                    down.consume()
                    var isDrag = false

                    // Track movement to detect drag start and deltas.
                    drag@ while (true) {
                        val event = awaitPointerEvent()
                        // Only the first pointer is followed; a null change means that pointer is
                        // gone, which ends the gesture like a release.
                        val change = event.changes.firstOrNull { it.id == down.id }
                        if (change == null || change.changedToUpIgnoreConsumed()) {
                            // A tap with no movement calls neither onDragStart nor onDragEnd.
                            if (isDrag) onDragEnd()
                            break@drag
                        }
                        val delta = change.positionChange()
                        // Any nonzero movement starts the drag; there is no slop threshold.
                        if (delta != Offset.Zero) {
                            if (!isDrag) {
                                isDrag = true
                                // Haptic: tick on drag start.
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                                // onDragStart always runs before the first onDrag delta.
                                onDragStart()
                            }
                            // Consuming the change marks it as used for other pointer handlers.
                            change.consume()
                            // Each delta is the move since the last event, not the total since the
                            // press.
                            onDrag(delta)
                        }
                    }
                }
            }
            .semantics(mergeDescendants = false) {
                contentDescription = "Reorder $monitorName"
                // A null onMoveUp or onMoveDown leaves that action out of the list.
                val actions = mutableListOf<CustomAccessibilityAction>()
                if (onMoveUp != null) {
                    actions += CustomAccessibilityAction("Move up") {
                        onMoveUp(); true
                    }
                }
                if (onMoveDown != null) {
                    actions += CustomAccessibilityAction("Move down") {
                        onMoveDown(); true
                    }
                }
                customActions = actions
            },
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = NightbellIcons.grip,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = nightbellColors.textTertiary,
        )
    }
}

/** The card being dragged in a lazy grid, and how far it has moved from its place. */
class GridReorderState(
    private val gridState: LazyGridState,
    private val scope: CoroutineScope,
) {
    var draggingKey by mutableStateOf<Any?>(null)
        private set
    var offset by mutableStateOf(Offset.Zero)
        private set

    fun onDragStart(key: Any) {
        draggingKey = key
        offset = Offset.Zero
    }

    /** Moves the dragged card by [delta]; once its centre lies over another card, [move] swaps
     *  their indices and the card stays under the finger. */
    fun onDrag(delta: Offset, move: (from: Int, to: Int) -> Unit) {
        val items = gridState.layoutInfo.visibleItemsInfo
        val dragged = items.firstOrNull { it.key == draggingKey } ?: return
        offset += delta
        val centre = dragged.offset.toOffset() + offset + dragged.size.center.toOffset()
        val target = items.firstOrNull { it.key != dragged.key && IntRect(it.offset, it.size).contains(centre.round()) } ?: return
        offset += (dragged.offset - target.offset).toOffset()
        // Moving the first visible card would scroll the grid along with it; hold the position.
        val first = gridState.firstVisibleItemIndex
        if (dragged.index == first || target.index == first) {
            val scroll = gridState.firstVisibleItemScrollOffset
            scope.launch { gridState.scrollToItem(first, scroll) }
        }
        move(dragged.index, target.index)
    }

    fun onDragEnd() {
        draggingKey = null
        offset = Offset.Zero
    }
}
