/*
 * Holds the shared composable lambdas for the detail screen's empty history state.
 * emptyHistoryItem draws a GlassCard with 20 dp padding whose body is emptyHistoryCardContent.
 */
package me.river.nightbell.ui.detail

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import me.river.nightbell.ui.components.GlassCard
import me.river.nightbell.ui.theme.nightbellColors

internal object ComposableSingletons {
  // Placeholder shown in the history list while no checks have been recorded.
  internal val emptyHistoryCardContent: @Composable ColumnScope.() -> Unit = {
    Text(text = "No checks recorded yet. Run one now to start the history.", color = nightbellColors.textTertiary, style = MaterialTheme.typography.bodyMedium)
  }

  /**
   * A lazy list item that passes the shared emptyHistoryCardContent value, so each use gets the
   * same content lambda instance.
   */
  internal val emptyHistoryItem: @Composable LazyItemScope.() -> Unit = {
    GlassCard(padding = 20.dp, content = emptyHistoryCardContent)
  }
}
