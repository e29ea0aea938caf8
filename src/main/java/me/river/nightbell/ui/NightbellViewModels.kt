package me.river.nightbell.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import me.river.nightbell.BuildConfig
import me.river.nightbell.data.Favicons
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.NightbellSettings
import me.river.nightbell.data.transfer.NightbellBackup
import me.river.nightbell.data.transfer.toImportableSnapshot
import me.river.nightbell.data.vibrate
import me.river.nightbell.data.work.NightbellMonitorService
import me.river.nightbell.data.work.acknowledgeUrgent
import me.river.nightbell.data.work.runChecks
import me.river.nightbell.data.work.syncNightbellMonitors
import me.river.nightbell.data.work.updateRuntime
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.VibrationStyle

private const val OFFLINE_TOAST = "You're offline — checks are paused"

// ---------------------------------------------------------------------------
// ViewModels built from the shared [Nightbell] instance.
// ---------------------------------------------------------------------------

@Composable
fun rememberDashboardViewModel(): DashboardViewModel {
    val factory = viewModelFactory { initializer { DashboardViewModel(Nightbell.require()) } }
    // Unkeyed, so each ViewModelStoreOwner keeps a single dashboard model across recompositions.
    return viewModel(factory = factory)
}

@Composable
fun rememberSetupViewModel(monitorId: String?, templateId: String? = null): SetupViewModel {
    // Key by the editing id and template so a different target gets its own
    // model rather than reusing an existing one.
    val factory =
        viewModelFactory {
            initializer { SetupViewModel(Nightbell.require(), monitorId, templateId) }
        }
    return viewModel(key = "setup-${monitorId ?: "new"}-${templateId ?: "blank"}", factory = factory)
}

@Composable
fun rememberDetailViewModel(monitorId: String): DetailViewModel {
    val factory = viewModelFactory { initializer { DetailViewModel(Nightbell.require(), monitorId) } }
    // Keyed per monitor so opening another monitor builds its own model instead of reusing the
    // first one; the initializer only runs when no model exists yet for that key.
    return viewModel(key = "detail-$monitorId", factory = factory)
}

@Composable
fun rememberSettingsViewModel(): SettingsViewModel {
    val factory = viewModelFactory { initializer { SettingsViewModel(Nightbell.require()) } }
    return viewModel(factory = factory)
}

class DashboardViewModel(private val graph: Nightbell.Graph) : ViewModel() {
    val snapshot = graph.store.snapshot

    /** Moves the monitor at [from] to [to] in the stored order. */
    fun move(from: Int, to: Int) {
        viewModelScope.launch {
            graph.store.update { s -> s.copy(monitors = s.monitors.toMutableList().apply { add(to, removeAt(from)) }) }
        }
    }
}

class DetailViewModel(private val graph: Nightbell.Graph, private val monitorId: String) : ViewModel() {
    val snapshot = graph.store.snapshot

    /** Runs the HTTP check of this monitor, stores its new runtime and alerts. */
    fun checkNow() {
        val monitor = graph.store.currentSnapshot().monitors.find { it.id == monitorId } ?: return
        viewModelScope.launch { runChecks(graph, listOf(monitor)) }
    }

    fun acknowledgeUrgent() {
        viewModelScope.launch { acknowledgeUrgent(graph, monitorId) }
    }

    fun unmute() {
        viewModelScope.launch { updateRuntime(graph, monitorId) { it.copy(mutedUntil = 0L) } }
    }
}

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
            NightbellMonitorService.wakeSignal.trySend(Unit)
            syncNightbellMonitors(graph.app, graph)
        }
        return true
    }
}

class SettingsViewModel(private val graph: Nightbell.Graph) : ViewModel() {
    val snapshot = graph.store.snapshot

    /** The outcome of the last export or import. */
    var message by mutableStateOf<String?>(null)
        private set

    /** Stores changed settings, wakes the monitor service and syncs it. */
    fun change(transform: (NightbellSettings) -> NightbellSettings) {
        viewModelScope.launch {
            graph.store.update { it.copy(settings = transform(it.settings)) }
            NightbellMonitorService.wakeSignal.trySend(Unit)
            syncNightbellMonitors(graph.app, graph)
        }
    }

    fun previewVibration(style: VibrationStyle) = vibrate(graph.app, style)

    /** Fetches every monitor's favicon again. */
    fun refetchFavicons() {
        val monitors = graph.store.currentSnapshot().monitors
        viewModelScope.launch(Dispatchers.IO) { monitors.forEach { Favicons.fetch(graph.app, it) } }
    }

    /** Writes the stored state, with this app's metadata, as a backup document. */
    suspend fun export(write: suspend (String) -> Unit) {
        val snapshot = graph.store.currentSnapshot()
        val backup = NightbellBackup(
            app = BuildConfig.APPLICATION_ID,
            versionName = BuildConfig.VERSION_NAME,
            versionCode = BuildConfig.VERSION_CODE,
            exportedAt = System.currentTimeMillis(),
            monitorCount = snapshot.monitors.size,
            snapshot = snapshot,
        )
        message = runCatching { write(Json.encodeToString(NightbellBackup.serializer(), backup)) }
            .fold({ "Exported ${snapshot.monitors.size} monitors" }, { "Export failed: ${it.message}" })
    }

    /** Replaces the stored state with a backup document's; anything else changes nothing. */
    suspend fun import(read: suspend () -> String) {
        val backup = runCatching { Json.decodeFromString(NightbellBackup.serializer(), read()) }
            .getOrElse { message = "Not a Nightbell backup"; return }
        val restored = backup.toImportableSnapshot()
        graph.store.update { restored }
        syncNightbellMonitors(graph.app, graph)
        message = "Imported ${restored.monitors.size} monitors"
    }
}
