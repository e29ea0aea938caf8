/*
 * Lists the serializable health states a monitor can hold, each mapped by a when expression to its
 * display label.
 */
package me.river.nightbell.domain

import kotlinx.serialization.Serializable

@Serializable
enum class Health {
    UNKNOWN,
    UP,
    DOWN,
    DEGRADED,
    PAUSED;

    val label: String
        get() = when (this) {
            UNKNOWN -> "Not checked"
            UP -> "Operational"
            DOWN -> "Down"
            DEGRADED -> "Degraded"
            PAUSED -> "Paused"
        }
}
