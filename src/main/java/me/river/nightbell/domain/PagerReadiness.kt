package me.river.nightbell.domain

/**
 * The rules for whether this device is ready to page the user.
 *
 * Pure and Android-free, so the rules can be pinned by plain JVM tests. Callers read the device
 * and hand over a [State]; this object decides what is blocking and what comes next.
 */
object PagerReadiness {

    /**
     * One thing the app needs before it can be trusted to page. Declared in the order the app
     * hands them to the user.
     */
    enum class Requirement {
        /** Permission to post the alarm notification. */
        NOTIFICATIONS,

        /** Exemption from battery optimisation, so Doze does not defer the alarm. */
        BATTERY_EXEMPTION,

        /** Lets the urgent alarm take the whole screen. */
        FULL_SCREEN,

        /** Lets the urgent alarm sound through Do Not Disturb. */
        DND_BYPASS;

        /** Has to be granted in Android Settings, outside the app. */
        val leavesTheApp: Boolean get() = this == FULL_SCREEN || this == DND_BYPASS

        /** Without it the app cannot page at all. */
        val essential: Boolean get() = this == NOTIFICATIONS
    }

    /**
     * Everything the pager needs to know about *this* device, as a snapshot.
     *
     * @property notifications the alarm channel can make noise.
     * @property batteryExempt the app is on the Doze allowlist.
     * @property fullScreen the full-screen takeover is permitted.
     * @property dndBypass the urgent alarm may sound through Do Not Disturb.
     * @property audible whether the alarm is heard; true unless stated otherwise.
     */
    data class State(
        val notifications: Boolean,
        val batteryExempt: Boolean,
        val fullScreen: Boolean,
        val dndBypass: Boolean,
        val audible: Boolean = true,
    ) {
        /** Whether one requirement is satisfied on this device. */
        fun granted(requirement: Requirement): Boolean = when (requirement) {
            // No else branch, so adding a Requirement entry will not compile until it is mapped
            // here. That keeps missing, grantedCount and total counting the same entries in
            // declaration order.
            Requirement.NOTIFICATIONS -> notifications
            // For example, with notifications and fullScreen granted and the other two not,
            // missing is [BATTERY_EXEMPTION, DND_BYPASS], next is BATTERY_EXEMPTION and
            // grantedCount is 2 of 4.
            Requirement.BATTERY_EXEMPTION -> batteryExempt
            Requirement.FULL_SCREEN -> fullScreen
            // audible is not a Requirement, so a silent device can still report allGranted, and
            // shouldGate ignores it.
            Requirement.DND_BYPASS -> dndBypass
        }

        /** What is still missing, in the order the app would hand it to the user. */
        val missing: List<Requirement> get() = Requirement.entries.filterNot(::granted)

        /** The single most important thing to fix, or null when the phone is ready. */
        val next: Requirement? get() = missing.firstOrNull()

        /** Every requirement is granted. */
        val allGranted: Boolean get() = missing.isEmpty()

        /** Whether the app can page at all: no notifications means no alarm channel. */
        val canPageAtAll: Boolean get() = notifications

        /** How many of the requirements are granted. */
        val grantedCount: Int get() = Requirement.entries.count(::granted)

        /** How many requirements there are in total. */
        val total: Int get() = Requirement.entries.size
    }

    /**
     * Whether the setup gate is shown: only while something is still missing and the user has not
     * dismissed it.
     */
    fun shouldGate(state: State, dismissed: Boolean): Boolean =
        !dismissed && !state.allGranted
}
