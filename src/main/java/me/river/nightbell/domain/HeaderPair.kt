/*
 * Holds one serializable header as a name/value pair, both defaulting to empty.
 */
package me.river.nightbell.domain

import kotlinx.serialization.Serializable

@Serializable
data class HeaderPair(
    val name: String = "",
    val value: String = "",
) {
    /**
     * True only when both parts are blank, so a half-filled pair still counts.
     */
    val isBlank: Boolean get() = name.isBlank() && value.isBlank()
}
