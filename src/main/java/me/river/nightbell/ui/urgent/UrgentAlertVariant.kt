/*
 * Lists five fixed alert variants, ordered by declaration with KLAXON first.
 */
package me.river.nightbell.ui.urgent

enum class UrgentAlertVariant { KLAXON, CALL, INCIDENT, BEACON, BRIEF }
