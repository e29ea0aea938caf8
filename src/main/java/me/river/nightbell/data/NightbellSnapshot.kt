/*
 * Defines the serialisable state that NightbellStore writes as JSON. Every field has a default, so
 * a file missing any key still decodes, and an absent file starts from an empty snapshot.
 */
package me.river.nightbell.data

import kotlinx.serialization.Serializable
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.ThemeChoice
import me.river.nightbell.domain.VibrationStyle
import me.river.nightbell.ui.urgent.UrgentAlertVariant

/** Everything Nightbell keeps: the monitors in dashboard order, their runtimes by id, settings. */
@Serializable
data class NightbellSnapshot(
    val monitors: List<Monitor> = emptyList(),
    val runtimes: Map<String, MonitorRuntime> = emptyMap(),
    val settings: NightbellSettings = NightbellSettings(),
)

/**
 * Missing keys take these defaults, so changing a default also changes behaviour for every stored
 * file that never wrote that key.
 */
@Serializable
data class NightbellSettings(
    val theme: ThemeChoice = ThemeChoice.SYSTEM,
    val backgroundChecks: Boolean = true,
    val wifiOnly: Boolean = false,
    /** Keeps a foreground service checking on every interval. */
    val strictForegroundMonitoring: Boolean = false,
    val vibrationStyle: VibrationStyle = VibrationStyle.PULSE,
    val urgentAlertVariant: UrgentAlertVariant = UrgentAlertVariant.KLAXON,
    val pagerSetupDismissed: Boolean = false,
)
