/*
 * Runs check passes and carries out the urgent page's actions, turning each HTTP result into a
 * stored runtime and the matching notifications. dueMonitors picks what to check. runChecks checks
 * each monitor through checkMonitor, then pages those whose urgent state asks for it.
 * nextWakeDelay tells the service loop how long to sleep. Every runtime change goes through the
 * store's update, so notifications are posted only after the new state is saved.
 */
package me.river.nightbell.data.work

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.river.nightbell.data.HttpChecker
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.data.alerts.Alerts
import me.river.nightbell.data.alerts.notificationId
import me.river.nightbell.data.alerts.urgentNotificationId
import me.river.nightbell.data.vibrate
import me.river.nightbell.domain.CheckStep
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.URGENT_REPEAT_MINUTES
import me.river.nightbell.domain.UrgentAlerts
import me.river.nightbell.domain.afterCheck

/**
 * One hour; also the wake delay when no monitor is enabled.
 */
private const val MUTE_MS = 60 * 60_000L

/**
 * Null when no urgent repeat is scheduled, and 0 when one is due now.
 */
private fun MonitorRuntime.urgentRepeatDelay(nowMs: Long) = UrgentAlerts.nextRepeatDelayMs(urgentState, nowMs, URGENT_REPEAT_MINUTES)

/** Enabled monitors whose interval has passed, or whose urgent page is due again. */
internal fun dueMonitors(snapshot: NightbellSnapshot, nowMs: Long): List<Monitor> = snapshot.monitors.filter { monitor ->
    val runtime = snapshot.runtimes[monitor.id] ?: MonitorRuntime()
    // A monitor never checked has lastCheckedAt 0 and is always due. With a 5-minute interval, a
    // monitor is next due 300000 ms after its last check.
    monitor.enabled && (nowMs - runtime.lastCheckedAt >= monitor.intervalMinutes * 60_000L || runtime.urgentRepeatDelay(nowMs) == 0L)
}

/** How long until the next check or urgent repeat is due. */
internal fun nextWakeDelay(snapshot: NightbellSnapshot, nowMs: Long): Long = snapshot.monitors.filter { it.enabled }.minOfOrNull { monitor ->
    val runtime = snapshot.runtimes[monitor.id] ?: MonitorRuntime()
    // Overdue monitors give negative values, raised to 0. A monitor last checked at 10:00 with a
    // 5-minute interval gives 120000 at 10:03.
    minOf(runtime.lastCheckedAt + monitor.intervalMinutes * 60_000L - nowMs, runtime.urgentRepeatDelay(nowMs) ?: Long.MAX_VALUE)
}?.coerceAtLeast(0L) ?: MUTE_MS

/** Checks each monitor, stores its runtime and alerts; due urgent pages go out in
 *  [UrgentSinceComparator] order. */
internal suspend fun runChecks(graph: Nightbell.Graph, monitors: List<Monitor>) {
    // Every monitor is checked, one after another, before any urgent page goes out; only START and
    // REPEAT lead to a page.
    val paging = monitors.filter { checkMonitor(graph, it).urgent in setOf(UrgentAlerts.Action.START, UrgentAlerts.Action.REPEAT) }
    paging.sortedWith(UrgentSinceComparator(graph.store.currentSnapshot())).forEach { monitor ->
        val now = System.currentTimeMillis()
        // The page count and time are stored first, so the notification built next shows them.
        updateRuntime(graph, monitor.id) { it.withUrgentPaged(now) }
        val snapshot = graph.store.currentSnapshot()
        val notification = Alerts.urgent(graph.app, monitor, snapshot.runtimes.getValue(monitor.id), snapshot.settings.urgentAlertVariant, now)
        Alerts.post(graph.app, monitor.id.urgentNotificationId(), notification)
        vibrate(graph.app, snapshot.settings.vibrationStyle)
    }
}

/** Checks [monitor] now, stores its next runtime, and posts or cancels its standard alert. */
private suspend fun checkMonitor(graph: Nightbell.Graph, monitor: Monitor): CheckStep {
    val result = withContext(Dispatchers.IO) { HttpChecker.check(monitor) }
    // before and step are set inside the locked transform, so they match the state the new runtime
    // was built from.
    var before = MonitorRuntime()
    lateinit var step: CheckStep
    graph.store.update { snap ->
        before = snap.runtimes[monitor.id] ?: MonitorRuntime()
        step = before.afterCheck(monitor, result)
        snap.copy(runtimes = snap.runtimes + (monitor.id to step.runtime))
    }
    // The standard alert is posted only on the transition into alerting and cancelled only on the
    // way out, not on every failing check.
    if (step.runtime.alerting && !before.alerting) Alerts.post(graph.app, monitor.id.notificationId(), Alerts.down(graph.app, monitor, step.runtime))
    if (!step.runtime.alerting && before.alerting) Alerts.cancel(graph.app, monitor.id.notificationId())
    if (step.urgent == UrgentAlerts.Action.CLEAR) Alerts.cancel(graph.app, monitor.id.urgentNotificationId())
    return step
}

/** Applies [change] to the stored runtime of [monitorId]. */
internal suspend fun updateRuntime(graph: Nightbell.Graph, monitorId: String, change: (MonitorRuntime) -> MonitorRuntime) {
    graph.store.update { snap ->
        snap.copy(runtimes = snap.runtimes + (monitorId to change(snap.runtimes[monitorId] ?: MonitorRuntime())))
    }
}

/** The user acknowledged the urgent page: it goes, and stays quiet until the monitor recovers. */
internal suspend fun acknowledgeUrgent(graph: Nightbell.Graph, monitorId: String) {
    updateRuntime(graph, monitorId) { it.withUrgentState(UrgentAlerts.acknowledge(it.urgentState).state) }
    Alerts.cancel(graph.app, monitorId.urgentNotificationId())
}

/** Silences every alert of [monitorId] for an hour. */
internal suspend fun mute(graph: Nightbell.Graph, monitorId: String) {
    // With alerting cleared, the first failing check after the hour ends counts as a new
    // transition and posts the standard alert again.
    updateRuntime(graph, monitorId) { it.copy(mutedUntil = System.currentTimeMillis() + MUTE_MS, alerting = false) }
    Alerts.cancel(graph.app, monitorId.urgentNotificationId())
    Alerts.cancel(graph.app, monitorId.notificationId())
}
