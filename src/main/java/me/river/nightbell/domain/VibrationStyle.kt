/*
 * Offers the vibration patterns the user can pick; vibrate plays the chosen waveform once per
 * urgent page.
 */
package me.river.nightbell.domain

/** How an urgent page vibrates: off and on times in milliseconds, starting with a pause. */
enum class VibrationStyle(val label: String, val waveform: LongArray) {
    PULSE("Pulse", longArrayOf(0, 400, 300, 400, 300, 400)),
    HEARTBEAT("Heartbeat", longArrayOf(0, 120, 100, 240, 700, 120, 100, 240)),
    SIREN("Siren", longArrayOf(0, 900, 200, 900, 200, 900)),
}
