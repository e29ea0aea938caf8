package me.river.nightbell.domain

/**
 * Result of one HTTP check.
 * ok=true means the site looked healthy
 * under that monitor's settings.
 *
 * [failureKind] is the structured reason Nightbell classified. [message] is a
 * short status label; [detail] is the longer evidence for the failure.
 */
data class CheckResult(
    val ok: Boolean,
    val latencyMs: Long,
    /** 0 when no response was received. */
    val statusCode: Int = 0,
    val failureKind: FailureKind = FailureKind.NONE,
    val message: String = "",
    /** Full failed-check story. Empty by default. */
    val detail: String = "",
    val bodyPreview: String = "",
    val elementText: String = "",
    val elementTexts: List<String> = emptyList(),
    val certExpiresAt: Long = 0L,
    val certIssuer: String = "",
    val at: Long = 0L,
)

/** Why a check failed; [NONE] when it did not. */
enum class FailureKind { NONE, INVALID_URL, TIMEOUT, CONNECTION, TLS, HTTP_STATUS, TEXT_MISSING }
