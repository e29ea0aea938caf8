package me.river.nightbell.domain

import kotlinx.serialization.Serializable

/** Machine-managed runtime state of a monitor. */
@Serializable
data class MonitorRuntime(
    val health: Health = Health.UNKNOWN,
    val lastCheckedAt: Long = 0L,
    val lastLatencyMs: Long = 0L,
    /** HTTP status code of the last probe, or 0 if it failed before a response. */
    val lastCode: Int = 0,
    /** Human-readable result of the last probe. */
    val lastMessage: String = "",
    /** Additional diagnostic detail for the last probe. */
    val lastDetail: String = "",
    val consecutiveFailures: Int = 0,
    val consecutiveSuccesses: Int = 0,
    val lastAlertAt: Long = 0L,
    val alerting: Boolean = false,
    val mutedUntil: Long = 0L,
    /** Most recent element-of-interest text captured by a probe. */
    val lastElementText: String = "",
    /** Most recent set of element-of-interest texts captured by a probe. */
    val lastElementTexts: List<String> = emptyList(),
    /** How much the last probe exceeded this target's expected latency (0 = on time). */
    val lastNetworkExcessMs: Long = 0L,
    /** The last measured latency is suspected to be caused by the network. */
    val lastLatencySuspect: Boolean = false,
    /** We are currently in a degraded alert. */
    val degradedAlerting: Boolean = false,
    val lastDegradedAlertAt: Long = 0L,
    /** TLS certificate expiry observed on the last probe (epoch millis, 0 = unknown). */
    val certExpiresAt: Long = 0L,
    /** Issuer of that certificate ("" if unknown). */
    val certIssuer: String = "",
    /** Highest certificate-expiry warning level already notified (0 = none). */
    val certAlertedLevel: Int = 0,
    /** Last time a certificate-expiry warning was notified (millis). */
    val lastCertAlertAt: Long = 0L,
    /** Whether an urgent episode is currently active. */
    val urgentActive: Boolean = false,
    /** True once the current urgent episode has been acknowledged. */
    val urgentAcknowledged: Boolean = false,
    /** Last time an urgent page was delivered for the current episode (millis). */
    val lastUrgentAlertAt: Long = 0L,
    /** How many urgent pages have been delivered for the current episode (reset when it ends). */
    val urgentPageCount: Int = 0,
    /** Epoch millis when the current urgent episode started (0 = none). */
    val urgentSinceAt: Long = 0L,
    /** Recent probe history used for uptime and latency figures. */
    val samples: List<Sample> = emptyList()
) {
    /**
     * This getter has no backing field, so kotlinx.serialization leaves it out and only the three
     * underlying fields are stored.
     */
    val urgentState: UrgentAlerts.State
        get() = UrgentAlerts.State(urgentActive, urgentAcknowledged, lastUrgentAlertAt)

    /** Apply the urgent sub-machine's output; once the episode has ended the page count and
     *  episode start are reset. */
    fun withUrgentState(state: UrgentAlerts.State): MonitorRuntime = copy(
        urgentActive = state.active,
        urgentAcknowledged = state.acknowledged,
        lastUrgentAlertAt = state.lastAlertAt,
        urgentPageCount = if (state.ended) 0 else urgentPageCount,
        urgentSinceAt = if (state.ended) 0L else urgentSinceAt
    )

    /** One more urgent page delivered for the current episode, stamped with the
     *  episode start ([atMs]) the first time around. */
    fun withUrgentPaged(atMs: Long): MonitorRuntime = copy(
        urgentPageCount = urgentPageCount + 1,
        urgentSinceAt = if (urgentSinceAt == 0L) atMs else urgentSinceAt
    )

    /** Percentage of recorded checks that reached the target, over all retained history. `0` when
     *  no history exists yet. */
    val uptimePercent: Float
        get() = if (samples.isEmpty()) {
            // Returning early avoids dividing by a size of zero.
            0f
        } else {
            // Multiplying by 100f before dividing keeps the result fractional: 3 ok out of 4 gives
            // 75.0, not an integer-truncated value.
            samples.count { it.ok } * 100f / samples.size
        }

    /**
     * Uptime over the trailing [windowMs], or `null` when no retained sample falls inside it.
     * [UptimeWindow.coveredMs] is the span from the oldest in-window sample to [nowMs].
     */
    fun uptimeWithin(nowMs: Long, windowMs: Long): UptimeWindow? {
        // Age must fall in 0..windowMs, so samples stamped after nowMs are dropped and a sample
        // exactly windowMs old still counts.
        val inWindow = samples.filter { (nowMs - it.at) in 0..windowMs }
        if (inWindow.isEmpty()) return null
        // Only in-window samples set coveredMs: with nowMs 10_000 and the oldest kept sample at
        // 4_000, coveredMs is 6_000.
        val oldestAt = inWindow.minOf { it.at }
        val okCount = inWindow.count { it.ok }
        // Unlike percent and checks, the full flag also looks at samples outside the window.
        return UptimeWindow(
            percent = okCount * 100f / inWindow.size,
            checks = inWindow.size,
            coveredMs = nowMs - oldestAt,
            // The window is fully covered when a retained sample predates the window start or the
            // oldest in-window sample spans the whole window.
            full = samples.any { nowMs - it.at > windowMs } || (nowMs - oldestAt) >= windowMs
        )
    }

    /** Average latency across the *successful* samples. */
    val averageLatencyMs: Long
        get() = samples.filter { it.ok }.map { it.latencyMs }.average().let { if (it.isNaN()) 0L else it.toLong() }

    /** 95th-percentile latency across successful samples. `0` when there are no successful samples. */
    val p95LatencyMs: Long
        get() {
            val sorted = samples.filter { it.ok }.map { it.latencyMs }.sorted()
            // Without this guard an empty list would still give index 0, and reading it would
            // throw.
            if (sorted.isEmpty()) return 0L
            // Floor of a nearest-rank index: 20 successful samples give (19 * 0.95).toInt() = 18,
            // the 19th smallest value, and a single sample gives index 0.
            val idx = ((sorted.size - 1) * 0.95).toInt()
            return sorted[idx]
        }
}
