package me.river.nightbell.domain

/**
 * State machine for urgent alerts: ring on the first down check and keep ringing on a cadence
 * until the user acknowledges or the service recovers.
 */
object UrgentAlerts {

    /** Carried between checks. */
    data class State(
        val active: Boolean = false,
        val acknowledged: Boolean = false,
        val lastAlertAt: Long = 0,
    ) {
        /**
         * Only this state schedules repeats; acknowledged or inactive alerts stay silent.
         */
        val nagging: Boolean get() = active && !acknowledged

        /** True when the state is idle or the alert was acknowledged. */
        val ended: Boolean get() = this == Idle || acknowledged

        companion object {
            val Idle = State()
        }
    }

    enum class Action {
        /** Nothing to do: keep ringing (or idling) as before. */
        NONE,

        /** First urgent check in this streak: ring. */
        START,

        /** The nag cadence elapsed with no acknowledgement: ring again. */
        REPEAT,

        /** Stop the urgent alert. */
        CLEAR,
    }

    data class Outcome(val action: Action, val state: State)

    /**
     * Decides the action for one check. Not-down checks arrive with [down] false and always
     * clear; ineligible checks stand an active alert down without ringing.
     */
    fun evaluate(
        previous: State,
        eligible: Boolean,
        down: Boolean,
        nowMs: Long,
        repeatMinutes: Int,
    ): Outcome {
        /**
         * Recovery resets to Idle, dropping the acknowledged flag, so the next failure rings
         * again.
         */
        if (!down) return Outcome(Action.CLEAR, State.Idle)
        if (!eligible) {
            // Stand an active alert down; the acknowledged flag is kept.
            return if (previous.active) Outcome(Action.CLEAR, previous.copy(active = false))
            else Outcome(Action.NONE, previous)
        }
        // Acknowledged streaks stay quiet until they recover; the state carries the flag across
        // checks, so a monitor that keeps failing does not re-ring every interval.
        if (previous.acknowledged) return Outcome(Action.NONE, previous)
        /**
         * First eligible down check rings and starts the cadence from now.
         */
        if (!previous.active) {
            return Outcome(Action.START, State(active = true, lastAlertAt = nowMs))
        }
        /**
         * Values below one minute count as one; the Long multiply cannot overflow, e.g. 5 gives
         * 300,000 ms.
         */
        val gapMs = repeatMinutes.coerceAtLeast(1) * 60_000L
        return if (nowMs - previous.lastAlertAt >= gapMs) {
            Outcome(Action.REPEAT, previous.copy(lastAlertAt = nowMs))
        } else {
            Outcome(Action.NONE, previous)
        }
    }

    /** The user acknowledged: stop now and nag no more during this streak. */
    fun acknowledge(previous: State): Outcome = when {
        // Only an active alert can be acknowledged; otherwise the state is returned unchanged.
        previous.active ->
            Outcome(Action.CLEAR, previous.copy(active = false, acknowledged = true))
        previous.acknowledged -> Outcome(Action.NONE, previous)
        else -> Outcome(Action.NONE, previous)
    }

    /**
     * Delay until the next repeat should fire, never negative, or null when nothing should nag.
     */
    fun nextRepeatDelayMs(state: State, nowMs: Long, repeatMinutes: Int): Long? {
        if (!state.nagging) return null
        val gapMs = repeatMinutes.coerceAtLeast(1) * 60_000L
        // Overdue repeats give 0 rather than negative: alert at 0, gap 300,000, now 400,000 yields
        // 0.
        return (state.lastAlertAt + gapMs - nowMs).coerceAtLeast(0)
    }
}
