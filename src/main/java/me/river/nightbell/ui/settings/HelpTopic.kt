package me.river.nightbell.ui.settings

/**
 * One question and answer pair, visible only within this file.
 */
private data class HelpTopic(val question: String, val answer: String)
