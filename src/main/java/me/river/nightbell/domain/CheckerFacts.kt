package me.river.nightbell.domain

/**
 * The platform facts the diagnosis is computed from.
 *
 * Everything here is an OBSERVATION. [CheckerLimits.diagnose] turns it
 * into the one limit that applies.
 */
data class CheckerFacts(
    /** The background-checks switch. */
    val backgroundChecksEnabled: Boolean = true,
    /** Enabled monitors. Zero means there is nothing to check. */
    val enabledMonitors: Int = 1,
    /** Is there any network at all? */
    val online: Boolean = true,
    /** "Wi-Fi only" is ON — metered data is off-limits to background checks. */
    val unmeteredOnly: Boolean = false,
    /** Does the active network qualify as unmetered? Meaningless when !online. */
    val onUnmeteredNetwork: Boolean = true,
    /** The "Background restricted" app state. */
    val backgroundRestricted: Boolean = false,
    /** The user's battery saver is on. */
    val powerSaveMode: Boolean = false,
    /** The requested-unrestricted-battery exemption (informational only). */
    val ignoringBatteryOptimizations: Boolean = true,
    /** Overrides the background-checks switch and battery saver limits. */
    val strictMode: Boolean = false,
    /** Per-monitor cadence. */
    val cadences: List<MonitorCadence> = emptyList(),
)
