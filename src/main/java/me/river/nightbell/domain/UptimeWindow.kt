package me.river.nightbell.domain

/** Uptime over one window of recorded checks. */
data class UptimeWindow(
    val percent: Float,
    val checks: Int,
    val coveredMs: Long,
    val full: Boolean,
)
