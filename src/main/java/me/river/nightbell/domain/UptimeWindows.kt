package me.river.nightbell.domain

/** Constants for uptime windows. */
object UptimeWindows {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    const val DAY_MS = 24L * 60L * 60L * 1000L
}
