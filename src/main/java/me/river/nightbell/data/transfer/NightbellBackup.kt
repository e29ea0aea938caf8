package me.river.nightbell.data.transfer

import kotlinx.serialization.Serializable
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Health
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime

/** Nightbell state export together with the exporting app's metadata. */
@Serializable
data class NightbellBackup(
    val format: Int = FORMAT_VERSION,
    val app: String = "",
    val versionName: String = "",
    val versionCode: Int = 0,
    val exportedAt: Long = 0L,
    val monitorCount: Int = 0,
    val snapshot: NightbellSnapshot = NightbellSnapshot(),
) {
    companion object {
        const val FORMAT_VERSION = 1
    }
}

/**
 * Returns a snapshot ready for persistence on a fresh install: monitors are migrated, runtimes
 * are kept only for imported monitors and reset via [forFreshInstall], and the settings are
 * carried over. All other snapshot fields take their defaults.
 */
fun NightbellBackup.toImportableSnapshot(): NightbellSnapshot {
    // Migration runs first so that the enabled flags and ids read below are the migrated values,
    // not the raw exported ones.
    val migrated = snapshot.monitors.map(Monitor::migrated)
    val disabledIds = migrated.filterNot(Monitor::enabled).map(Monitor::id).toSet()
    val importedIds = migrated.map(Monitor::id).toSet()
    // Runtime entries whose key matches no imported monitor are dropped, and a monitor without an
    // entry gets none here. A monitor that is disabled after migration restores as PAUSED, any
    // other as UNKNOWN.
    val runtimes = snapshot.runtimes
        .filterKeys { it in importedIds }
        .mapValues { (id, r) -> r.forFreshInstall(paused = id in disabledIds) }
    return NightbellSnapshot(
        monitors = migrated,
        runtimes = runtimes,
        settings = snapshot.settings,
    )
}

/**
 * Clears the live runtime state of a restored monitor. Health becomes PAUSED for disabled
 * monitors and UNKNOWN otherwise; the remaining fields keep their values.
 */
private fun MonitorRuntime.forFreshInstall(paused: Boolean) = copy(
    health = if (paused) Health.PAUSED else Health.UNKNOWN,
    lastCheckedAt = 0L,
    consecutiveFailures = 0,
    lastMessage = "",
    lastDetail = "",
    urgentPageCount = 0,
    lastAlertAt = 0L,
    alerting = false,
    mutedUntil = 0L,
    urgentActive = false,
    urgentSinceAt = 0L,
    urgentAcknowledged = false,
    certAlertedLevel = 0,
    lastUrgentAlertAt = 0L,
)
