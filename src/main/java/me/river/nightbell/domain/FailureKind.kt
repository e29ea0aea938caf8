package me.river.nightbell.domain

/** Why a check failed; [NONE] when it did not. */
enum class FailureKind { NONE, INVALID_URL, TIMEOUT, CONNECTION, TLS, HTTP_STATUS, TEXT_MISSING }
