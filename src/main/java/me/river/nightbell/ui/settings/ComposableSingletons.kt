/*
 * Holds the settings screen's composable lambdas as fields of one object, so callers pass the same
 * lambda values each time. The battery warning has an AnimatedVisibilityScope receiver, so it can
 * only be invoked as content of an animated visibility block. The About content is a ColumnScope
 * lambda, and aboutCard passes it to GlassCard. helpCard only forwards to HelpCard.
 */
package me.river.nightbell.ui.settings

import android.os.Build
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import me.river.nightbell.BuildConfig
import me.river.nightbell.ui.components.GlassCard
import me.river.nightbell.ui.components.SectionHeader
import me.river.nightbell.ui.icons.NightbellIcons
import me.river.nightbell.ui.theme.nightbellColors

// Stateless composable lambdas shared by the settings screen.
object ComposableSingletons {
  // Battery warning shown while the foreground service option is expanded.
  internal val batteryWarning: @Composable AnimatedVisibilityScope.() -> Unit = {
    Column {
      // A 6dp gap above the panel sits inside the Column, so it appears and disappears together
      // with the warning.
      Spacer(Modifier.height(6.dp))
      // The message holds two paragraphs, separated by the \n\n in the string.
      WarningPanel("This costs real battery. Nightbell wakes up as often as your tightest interval needs and holds a persistent notification Android will not let you dismiss.\n\nBackground checks stay armed underneath as a repair sweep, so nothing is lost if the OS kills the service.")
    }
  }

  // Content of the "About" card.
  internal val aboutCardContent: @Composable ColumnScope.() -> Unit = {
    SectionHeader(
        title = "About",
        icon = NightbellIcons.Info,
        accent = nightbellColors.sky,
    )
    AboutRow("Version", "${BuildConfig.VERSION_NAME} (${BuildConfig.VERSION_CODE})")
    AboutRow("Android", "API " + Build.VERSION.SDK_INT + " \u00b7 " + Build.MODEL)
    AboutRow("Storage", "Local only \u2014 nothing leaves the device")
    Spacer(Modifier.height(10.dp))
    Text(
        "Nightbell checks HTTP endpoints, asserts on response bodies, and watches individual elements on real rendered pages. Background cadence is best-effort: Android may delay work in Doze.",
        color = nightbellColors.textTertiary,
        style = MaterialTheme.typography.bodySmall,
    )
  }

  /**
   * Wraps HelpCard in a receiver-less lambda so it can be passed around as a plain composable
   * value.
   */
  internal val helpCard: @Composable () -> Unit = {
    HelpCard()
  }

  /**
   * aboutCardContent's ColumnScope receiver means GlassCard's content slot must accept that type.
   * The version comes from BuildConfig at build time, while the API level and model describe the
   * device the app runs on.
   */
  internal val aboutCard: @Composable () -> Unit = {
    GlassCard(content = aboutCardContent)
  }
}
