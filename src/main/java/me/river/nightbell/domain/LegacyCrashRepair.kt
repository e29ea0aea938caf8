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

    /**
     * The copy arguments below are positional in MonitorRuntime's constructor order, so adding or
     * reordering its fields shifts these resets onto other fields.
     */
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
            if (runtime.health == Health.PAUSED) Health.PAUSED else Health.UNKNOWN,
            0L,
            runtime.component3(),
            runtime.component4(),
            "",
            "",
            0,
            runtime.component8(),
            0L,
            false,
            runtime.component11(),
            runtime.component12(),
            runtime.component13(),
            runtime.component14(),
            runtime.component15(),
            false,
            0L,
            runtime.component18(),
            runtime.component19(),
            runtime.component20(),
            runtime.component21(),
            false,
            false,
            0L,
            0,
            0L,
            samples = cleanedSamples,
        )
    }
}
