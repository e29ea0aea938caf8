package me.river.nightbell.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.river.nightbell.data.Favicons
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.vibrate
import me.river.nightbell.domain.VibrationStyle

class SettingsViewModel(private val graph: Nightbell.Graph) : ViewModel() {
    val snapshot = graph.store.snapshot

    fun previewVibration(style: VibrationStyle) = vibrate(graph.app, style)

    /** Fetches every monitor's favicon again. */
    fun refetchFavicons() {
        val monitors = graph.store.currentSnapshot().monitors
        viewModelScope.launch(Dispatchers.IO) { monitors.forEach { Favicons.fetch(graph.app, it) } }
    }
}
