package me.river.nightbell.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.river.nightbell.data.Favicons
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.work.syncNightbellMonitors
import me.river.nightbell.domain.Monitor

class SetupViewModel(
    private val graph: Nightbell.Graph,
    private val monitorId: String?,
    private val templateId: String?,
) : ViewModel() {
    private val monitors = graph.store.currentSnapshot().monitors

    /** The monitor being edited, a copy of the template, or a blank one. */
    var form by mutableStateOf(
        monitors.find { it.id == monitorId }
            ?: monitors.find { it.id == templateId }?.let { it.copy(id = "", name = "${it.name} copy") }
            ?: Monitor(),
    )
    var nameError by mutableStateOf(false)
        private set
    var urlError by mutableStateOf(false)
        private set

    /**
     * Stores the form: a new monitor goes last, an edited one keeps its id, place and runtime. A
     * blank name or a URL that is not http(s) marks its field instead, and nothing is stored.
     */
    suspend fun save(): Boolean {
        nameError = form.name.isBlank()
        urlError = !Monitor.hasHttpUrl(form.url.trim())
        if (nameError || urlError) return false
        val monitor = form.copy(
            id = monitorId ?: Monitor.newId(),
            name = form.name.trim(),
            url = form.url.trim(),
            headers = form.headers.filterNot { it.isBlank },
            intervalMinutes = form.intervalMinutes.coerceAtLeast(1),
        )
        graph.store.update { s ->
            val edited = s.monitors.any { it.id == monitor.id }
            s.copy(monitors = if (edited) s.monitors.map { if (it.id == monitor.id) monitor else it } else s.monitors + monitor)
        }
        graph.scope.launch {
            withContext(Dispatchers.IO) { Favicons.fetch(graph.app, monitor) }
            syncNightbellMonitors(graph.app, graph)
        }
        return true
    }
}
