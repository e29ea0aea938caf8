/*
 * Immutable value grouping one monitor's urgent alert fields. Only monitorName, url and headline
 * are required, and repeatMinutes defaults to URGENT_REPEAT_MINUTES.
 */
package me.river.nightbell.ui.urgent

import me.river.nightbell.domain.URGENT_REPEAT_MINUTES

/**
 * failedChecks defaults to 1, while the other counters default to 0.
 */
data class UrgentAlertUi(
    val monitorName: String,
    val url: String,
    val headline: String,
    val detail: String = "",
    val statusCode: Int = 0,
    val lastLatencyMs: Long = 0,
    val downForMs: Long = 0,
    val failedChecks: Int = 1,
    val reminderNumber: Int = 0,
    val repeatMinutes: Int = URGENT_REPEAT_MINUTES
)
