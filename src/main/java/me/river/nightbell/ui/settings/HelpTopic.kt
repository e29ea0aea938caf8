/*
 * Builds the Help card from a fixed, private list of question and answer pairs. HelpCard draws one
 * header and then each topic's two texts in list order. The urgent answer embeds
 * URGENT_REPEAT_MINUTES, so that text follows the constant.
 */
package me.river.nightbell.ui.settings

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.river.nightbell.domain.URGENT_REPEAT_MINUTES
import me.river.nightbell.ui.components.GlassCard
import me.river.nightbell.ui.components.SectionHeader
import me.river.nightbell.ui.icons.NightbellIcons
import me.river.nightbell.ui.theme.nightbellColors

/**
 * Private, so topics can only be created by the list in this file.
 */
private data class HelpTopic(val question: String, val answer: String)

/**
 * The list order is the order on screen. The urgent answer's template is filled in once, when this
 * top-level value is first initialized.
 */
private val topics = listOf(
    HelpTopic(
        "Why do checks run late?",
        "Android batches background work to save battery. Strict monitoring checks on every interval.",
    ),
    HelpTopic(
        "What does urgent do?",
        "It pages you every $URGENT_REPEAT_MINUTES minutes while down, until you acknowledge or it recovers.",
    ),
    HelpTopic("What does mute do?", "It silences the monitor's alerts for one hour."),
    HelpTopic("Where is my data?", "On this device only. Export a backup to keep a copy."),
)

/** The Help card: each topic's question and answer. */
@Composable
fun HelpCard() {
    /**
     * Uses the same GlassCard container as the About card.
     */
    GlassCard {
        // Uses the aqua accent, where the About header uses sky.
        SectionHeader(title = "Help", icon = NightbellIcons.Info, accent = nightbellColors.aqua)
        // Four topics give eight Text lines, each question followed by its answer.
        topics.forEach { topic ->
            Text(topic.question, color = nightbellColors.textPrimary, style = MaterialTheme.typography.titleSmall)
            // The 10dp bottom padding separates this answer from the next question. The last
            // answer also gets it, which leaves space at the bottom of the card.
            Text(
                topic.answer,
                Modifier.padding(bottom = 10.dp),
                color = nightbellColors.textTertiary,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
