package me.river.nightbell.data.alerts

/*
 * Stable per-monitor notification ids. Each kind of alert gets its own id range, so a
 * forced-urgent re-alert uses [urgentNotificationId], a DIFFERENT id, and never overwrites
 * or deletes the standard message.
 */

/** The id of a monitor's standard alert. */
fun String.notificationId(): Int = (hashCode() and 0x7fff) + 100_000

/** The id of a monitor's urgent alert. */
fun String.urgentNotificationId(): Int = (hashCode() and 0x7fff) + 200_000

/** A deterministic id for degraded messages, so a new one supersedes the previous one. */
fun String.degradedNotificationId(): Int = (hashCode() and 0x7fff) + 300_000

/**
 * The 15-bit mask keeps ids in 400_000..432_767, apart from the other ranges; strings whose hashes
 * share the low 15 bits get one id.
 */
fun String.certNotificationId(): Int = (hashCode() and 0x7fff) + 400_000
