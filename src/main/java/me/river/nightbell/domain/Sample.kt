package me.river.nightbell.domain

import kotlinx.serialization.Serializable

/** One recorded check: when, whether it reached the target, how long it took, and a short note. */
@Serializable
data class Sample(
    val at: Long = 0L,
    val ok: Boolean = false,
    val latencyMs: Long = 0L,
    val note: String = "",
)
