/*
 * Defines a monitor's stored settings with a default for every field. migrated repairs records
 * whose blank id or non-HTTP URL would otherwise break checking.
 */
package me.river.nightbell.domain

import java.util.UUID
import kotlinx.serialization.Serializable

/** One watched HTTP endpoint, as the user set it up. */
@Serializable
data class Monitor(
    val id: String = "",
    val name: String = "",
    val url: String = "",
    val method: HttpMethod = HttpMethod.GET,
    val headers: List<HeaderPair> = emptyList(),
    val body: String = "",
    /** Text the response body must hold; blank means any body will do. */
    val expectedText: String = "",
    val intervalMinutes: Int = 5,
    val enabled: Boolean = true,
    /** Pages the user again and again while down, until acknowledged. */
    val urgent: Boolean = false,
) {
    /** Brings a stored or imported monitor up to date: a blank id gets a fresh one, and a monitor
     *  without an http(s) URL comes back disabled. */
    fun migrated(): Monitor = copy(
        id = id.ifBlank { newId() },
        enabled = enabled && hasHttpUrl(url),
    )

    companion object {
        // A random UUID, so new and imported monitors get distinct ids.
        fun newId(): String = UUID.randomUUID().toString()

        fun hasHttpUrl(url: String): Boolean =
            url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true)
    }
}
