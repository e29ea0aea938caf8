package me.river.nightbell.domain

/** The one reason checking is limited; [blocksChecks] when a background pass cannot check now. */
enum class CheckerLimit(val label: String, val blocksChecks: Boolean = false) {
    NONE("Checks are running"),
    BACKGROUND_CHECKS_OFF("Background checks are off", true),
    NO_ENABLED_MONITORS("No monitor is enabled", true),
    OFFLINE("You're offline — checks are paused", true),
    METERED_BLOCKED("Waiting for Wi-Fi — checks are set to Wi-Fi only", true),
    BACKGROUND_RESTRICTED("Android restricts Nightbell in the background"),
    BATTERY_SAVER("Battery saver may delay checks"),
    DELAYED_BY_ANDROID("Android is running checks late"),
}
