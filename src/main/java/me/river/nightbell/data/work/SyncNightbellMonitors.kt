/*
 * Reads the current snapshot, reschedules background checks from its settings, then asks for the
 * monitor service to run in the foreground only when serviceNeeded finds a reason. serviceNeeded
 * accepts either of two reasons: strict foreground monitoring with at least one enabled monitor,
 * or an urgent monitor whose runtime state is nagging.
 */
package me.river.nightbell.data.work

import android.content.Context
import android.content.Intent
import android.util.Log
import java.util.concurrent.CancellationException
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.NightbellSnapshot

internal suspend fun syncNightbellMonitors(app: Context, graph: Nightbell.Graph) {
    // Cancellation propagates; any other failure to read the snapshot just skips the sync.
    val snapshot: NightbellSnapshot? = try {
        graph.store.currentSnapshot()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        null
    }
    // A missing snapshot also skips rescheduling the background checks.
    if (snapshot == null) return
    scheduleBackgroundChecks(app, snapshot.settings.backgroundChecks)
    val intent = Intent(app, NightbellMonitorService::class.java)
        .setAction("me.river.nightbell.action.SERVICE_SYNC")
    // Nothing stops the service here; this branch only logs a message.
    if (!serviceNeeded(snapshot)) {
        Log.i("NightbellMonitorService", "Nothing needs the service; it will stand down on its next tick")
    } else {
        // A refused foreground start is logged as a warning instead of being thrown to the caller.
        runCatching { app.startForegroundService(intent) }
            .onFailure { failure -> Log.w("NightbellMonitorService", "Foreground start refused: ${failure.message}") }
    }
}

internal fun serviceNeeded(snapshot: NightbellSnapshot): Boolean {
    val monitorsNeedService = snapshot.settings.strictForegroundMonitoring && snapshot.monitors.any { it.enabled }
    val monitorsAreNagging = snapshot.monitors.any { monitor ->
        monitor.urgent && (snapshot.runtimes[monitor.id]?.urgentState?.nagging == true)
    }
    return monitorsNeedService || monitorsAreNagging
}
