/*
 * Defines the pure state change applied after every check. afterCheck reads the previous runtime
 * and the result, and returns the new runtime together with the urgent action. Storage and
 * notifications are left to its callers.
 */
package me.river.nightbell.domain

/** How many samples a runtime keeps. */
const val SAMPLE_LIMIT = 288

/** Minutes between urgent pages while nobody acknowledges. */
const val URGENT_REPEAT_MINUTES = 5

/** A runtime after one check, and what the monitor's urgent page must do. */
data class CheckStep(val runtime: MonitorRuntime, val urgent: UrgentAlerts.Action)

/**
 * Folds one check [result] of [monitor] into this runtime. The standard alert is on ([alerting])
 * while the monitor is down and not muted; the urgent page follows [UrgentAlerts.evaluate].
 */
fun MonitorRuntime.afterCheck(monitor: Monitor, result: CheckResult): CheckStep {
    /**
     * All times come from the result, so the transition never reads the clock.
     */
    val now = result.at
    val down = !result.ok
    val muted = mutedUntil > now
    /**
     * Urgent paging is weighed only for monitors that are urgent, enabled and not muted.
     */
    val urgent = UrgentAlerts.evaluate(
        urgentState, monitor.urgent && monitor.enabled && !muted, down, now, URGENT_REPEAT_MINUTES,
    )
    /**
     * lastAlertAt is stamped only when a failure starts alerting, so repeated failures keep the
     * first time. With 288 samples at a 5-minute interval, the history spans 24 hours.
     */
    val next = copy(
        health = if (down) Health.DOWN else Health.UP,
        lastCheckedAt = now,
        lastLatencyMs = result.latencyMs,
        lastCode = result.statusCode,
        lastMessage = result.message,
        lastDetail = result.detail,
        consecutiveFailures = if (down) consecutiveFailures + 1 else 0,
        consecutiveSuccesses = if (down) 0 else consecutiveSuccesses + 1,
        alerting = down && !muted,
        lastAlertAt = if (down && !muted && !alerting) now else lastAlertAt,
        lastElementText = result.elementText,
        lastElementTexts = result.elementTexts,
        certExpiresAt = result.certExpiresAt,
        certIssuer = result.certIssuer,
        samples = (samples + Sample(now, result.ok, result.latencyMs, result.message)).takeLast(SAMPLE_LIMIT),
    ).withUrgentState(urgent.state)
    return CheckStep(next, urgent.action)
}
