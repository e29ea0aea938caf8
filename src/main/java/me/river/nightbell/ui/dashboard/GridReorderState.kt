package me.river.nightbell.ui.dashboard

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.round
import androidx.compose.ui.unit.toOffset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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
