package me.river.nightbell.domain

/**
 * Scrub for fabricated "Checker crashed" results.
 *
 * A runtime counts as fabricated when its last message is "Checker crashed"
 * or when it holds a failed sample noted "Checker crashed". Such samples are
 * dropped, and a stamped verdict is reset.
 *
 * Pure function, no Android/Room/time dependency; an empty map is a trivial
 * no-op.
 */
object LegacyCrashRepair {

    fun isFabricated(runtime: MonitorRuntime): Boolean {
        val stampedMessage = runtime.lastMessage == "Checker crashed"
        // The stamped message alone is enough, even when no sample matches.
        if (stampedMessage) return true
        // Both conditions must hold, so an ok sample noted "Checker crashed" does not count as
        // fabricated.
        return runtime.samples.any { !it.ok && it.note == "Checker crashed" }
    }

    /**
     * Cheap pre-scan -- returns false when no runtime is fabricated, so
     * [scrub] need not rebuild any map.
     */
    fun needsRepair(runtimes: Map<String, MonitorRuntime>): Boolean =
        runtimes.values.any(::isFabricated)

    /**
     * Returns [runtimes] unchanged (same instance) if there is nothing to
     * repair, otherwise a new map with every fabricated entry scrubbed.
     */
    fun scrub(runtimes: Map<String, MonitorRuntime>): Map<String, MonitorRuntime> {
        if (!needsRepair(runtimes)) return runtimes
        // Runtimes that are not fabricated come back as the same objects, because the per-runtime
        // scrub returns them untouched.
        return runtimes.mapValues { (_, runtime) -> scrub(runtime) }
    }

    fun scrub(runtime: MonitorRuntime): MonitorRuntime {
        if (!isFabricated(runtime)) return runtime
        // This drops every failed sample noted "Checker crashed", not just the newest; passing
        // samples with that note stay.
        val cleanedSamples = runtime.samples.filterNot { !it.ok && it.note == "Checker crashed" }
        val staleMessage = runtime.lastMessage == "Checker crashed"
        if (!staleMessage) {
            // Only the sample was fabricated; the verdict was not stamped,
            // so just drop the bogus sample.
            return runtime.copy(samples = cleanedSamples)
        }
        // Reset the stamped verdict and its derived state, keeping every
        // other field as it was.
        return runtime.copy(
            // Preserve PAUSED: it was a deliberate user action, not a
            // consequence of the crash.
            health = if (runtime.health == Health.PAUSED) Health.PAUSED else Health.UNKNOWN,
            lastCheckedAt = 0L,
            lastMessage = "",
            lastDetail = "",
            consecutiveFailures = 0,
            lastAlertAt = 0L,
            alerting = false,
            degradedAlerting = false,
            lastDegradedAlertAt = 0L,
            urgentActive = false,
            urgentAcknowledged = false,
            lastUrgentAlertAt = 0L,
            urgentPageCount = 0,
            urgentSinceAt = 0L,
            samples = cleanedSamples,
        )
    }
}
