package me.river.nightbell.domain

/** A monitor's interval and how long ago it was last checked (0 = never). */
data class MonitorCadence(val intervalMinutes: Int, val ageMs: Long)
