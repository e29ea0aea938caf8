package me.river.nightbell.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import me.river.nightbell.BuildConfig
import me.river.nightbell.data.Favicons
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.NightbellSettings
import me.river.nightbell.data.transfer.NightbellBackup
import me.river.nightbell.data.transfer.toImportableSnapshot
import me.river.nightbell.data.vibrate
import me.river.nightbell.data.work.NightbellMonitorService
import me.river.nightbell.data.work.syncNightbellMonitors
import me.river.nightbell.domain.VibrationStyle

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
