package me.river.nightbell.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.river.nightbell.data.Nightbell

class DashboardViewModel(private val graph: Nightbell.Graph) : ViewModel() {
    val snapshot = graph.store.snapshot

    /** Moves the monitor at [from] to [to] in the stored order. */
    fun move(from: Int, to: Int) {
        viewModelScope.launch {
            graph.store.update { s -> s.copy(monitors = s.monitors.toMutableList().apply { add(to, removeAt(from)) }) }
        }
    }
}
