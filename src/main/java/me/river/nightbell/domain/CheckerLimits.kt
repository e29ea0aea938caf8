package me.river.nightbell.domain

/**
 * Turns [CheckerFacts] into the one reason checking is limited.
 *
 * Rungs are evaluated front-to-back; strict mode lifts the background-checks
 * switch and battery saver rungs.
 *
 * Pure. No Android dependency.
 */
object CheckerLimits {

    /**
     * A scheduled refresh this far past its expected time counts as running late.
     */
    const val DELAY_TOLERANCE_FACTOR = 3
    /**
     * 50 × 60 × 1000 = 3,000,000 ms.
     */
    const val DELAY_FLOOR_MS = 50 * 60 * 1000L // 50 min — never trip at <50 min lag.

    /**
     * Evaluate the facts and return the single highest-priority reason checking
     * is not working.
     */
    fun diagnose(facts: CheckerFacts): CheckerLimit = when {
        // The switch is off, unless strict mode overrides it.
        !facts.backgroundChecksEnabled && !facts.strictMode -> CheckerLimit.BACKGROUND_CHECKS_OFF
        facts.enabledMonitors <= 0 -> CheckerLimit.NO_ENABLED_MONITORS
        !facts.online -> CheckerLimit.OFFLINE
        facts.unmeteredOnly && !facts.onUnmeteredNetwork -> CheckerLimit.METERED_BLOCKED
        facts.backgroundRestricted -> CheckerLimit.BACKGROUND_RESTRICTED
        // Battery saver is superseded by strict mode.
        facts.powerSaveMode && !facts.strictMode -> CheckerLimit.BATTERY_SAVER
        // Evaluated last, so any concrete cause above is reported instead of lateness.
        isRunningLate(facts) -> CheckerLimit.DELAYED_BY_ANDROID
        else -> CheckerLimit.NONE
    }

    /**
     * Is any monitor's most recent scheduled check long enough past its expected
     * time to matter?
     */
    fun isRunningLate(facts: CheckerFacts): Boolean =
        facts.cadences.any { cadence -> isLate(cadence) }

    /**
     * A cadence with no age yet (<= 0) never counts as late; otherwise it is late
     * once its age exceeds the tolerance factor times its interval, or the floor.
     */
    fun isLate(cadence: MonitorCadence): Boolean {
        val age = cadence.ageMs
        if (age <= 0L) {
            return false
        }
        // Intervals of zero or less count as one minute, so a bad cadence never turns every
        // positive age late.
        val intervalMs = cadence.intervalMinutes.coerceAtLeast(1) * 60L * 1000L
        // A 15-minute interval allows 3 × 15 = 45 minutes, under the floor, so 50 minutes applies;
        // a 60-minute interval allows 180 minutes.
        val allowed = maxOf(DELAY_TOLERANCE_FACTOR * intervalMs, DELAY_FLOOR_MS)
        return cadence.ageMs > allowed
    }
}
