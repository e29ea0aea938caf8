/*
 * Lists the limits a diagnosis can report, each with its user-facing label, and the cadence input
 * used to spot late checks.
 */
package me.river.nightbell.domain

/** The one reason checking is limited; [blocksChecks] when a background pass cannot check now. */
enum class CheckerLimit(val label: String, val blocksChecks: Boolean = false) {
    NONE("Checks are running"),
    BACKGROUND_CHECKS_OFF("Background checks are off", true),
    NO_ENABLED_MONITORS("No monitor is enabled", true),
    OFFLINE("You're offline — checks are paused", true),
    METERED_BLOCKED("Waiting for Wi-Fi", true),
    /**
     * From here down the limits are advisory: blocksChecks stays false, so NightbellCheckJob still
     * runs its checks.
     */
    BACKGROUND_RESTRICTED("Background use is restricted"),
    BATTERY_SAVER("Battery saver may delay checks"),
    DELAYED_BY_ANDROID("Android is running checks late"),
}

/** A monitor's interval and how long ago it was last checked (0 = never). */
data class MonitorCadence(val intervalMinutes: Int, val ageMs: Long)
