/*
 * Lists the UI theme modes; each is serialized under its lowercase name and shown through a
 * capitalized label.
 */
package me.river.nightbell.domain

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** How the UI is themed. */
@Serializable
enum class ThemeChoice {
    /**
     * Stored data holds these serial names, so renaming a constant leaves existing data readable.
     */
    @SerialName("system") SYSTEM,
    @SerialName("dark") DARK,
    @SerialName("light") LIGHT;

    val label: String
        get() = when (this) {
            SYSTEM -> "System"
            DARK -> "Dark"
            LIGHT -> "Light"
        }
}
