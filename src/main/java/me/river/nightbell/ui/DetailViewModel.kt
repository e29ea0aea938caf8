package me.river.nightbell.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.work.checkMonitor
import me.river.nightbell.data.work.updateRuntime
import me.river.nightbell.domain.UrgentAlerts

class DetailViewModel(private val graph: Nightbell.Graph, private val monitorId: String) : ViewModel() {
    val snapshot = graph.store.snapshot

    /** Runs the HTTP check of this monitor and stores its new runtime. */
    fun checkNow() {
        val monitor = graph.store.currentSnapshot().monitors.find { it.id == monitorId } ?: return
        viewModelScope.launch { checkMonitor(graph, monitor) }
    }

    fun acknowledgeUrgent() {
        viewModelScope.launch {
            updateRuntime(graph, monitorId) { it.withUrgentState(UrgentAlerts.acknowledge(it.urgentState).state) }
        }
    }

    fun unmute() {
        viewModelScope.launch { updateRuntime(graph, monitorId) { it.copy(mutedUntil = 0L) } }
    }
}
