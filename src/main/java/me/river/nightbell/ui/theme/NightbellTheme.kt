package me.river.nightbell.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import me.river.nightbell.domain.Health
import me.river.nightbell.domain.ThemeChoice

@Immutable
class NightbellColors(
    val background: Color,
    val ink: Color,
    val textPrimary: Color,
    val textTertiary: Color,
    val sky: Color,
    val aqua: Color,
    val rose: Color,
    val mint: Color,
    val amber: Color,
    val glassFill: Color,
    val glassFillStrong: Color,
    val glassStroke: Color,
    private val sheenBase: Color,
    val shadowScale: Float,
) {
    /** The highlight colour at [alpha]. */
    fun sheen(alpha: Float): Color = sheenBase.copy(alpha = alpha)

    fun health(health: Health): Color = when (health) {
        Health.UP -> mint
        Health.DOWN -> rose
        Health.DEGRADED -> amber
        Health.UNKNOWN, Health.PAUSED -> textTertiary
    }
}

private val Dark = NightbellColors(
    background = Color(0xFF070A12), ink = Color(0xFF101522), textPrimary = Color(0xFFEEF2FF),
    textTertiary = Color(0xFF8A93A8), sky = Color(0xFF6CB6FF), aqua = Color(0xFF4FE0D0),
    rose = Color(0xFFFF6B8A), mint = Color(0xFF5EE39A), amber = Color(0xFFFFC857),
    glassFill = Color(0xFF1A2133), glassFillStrong = Color(0xFF252F47), glassStroke = Color(0x24FFFFFF),
    sheenBase = Color.White, shadowScale = 1f,
)

private val Light = NightbellColors(
    background = Color(0xFFF1F4FA), ink = Color(0xFFE4E9F2), textPrimary = Color(0xFF10151F),
    textTertiary = Color(0xFF596274), sky = Color(0xFF1F6FD1), aqua = Color(0xFF00796B),
    rose = Color(0xFFC62850), mint = Color(0xFF1E8E4E), amber = Color(0xFF9A6200),
    glassFill = Color(0xFFFFFFFF), glassFillStrong = Color(0xFFF7F9FD), glassStroke = Color(0x1F000000),
    sheenBase = Color.White, shadowScale = 0.5f,
)

private val LocalNightbellColors = staticCompositionLocalOf { Dark }

/** The palette of the theme in use. */
val nightbellColors: NightbellColors
    @Composable @ReadOnlyComposable get() = LocalNightbellColors.current

object NightbellRadii {
    val card = 20.dp
    val field = 14.dp
}

@Composable
fun NightbellTheme(choice: ThemeChoice, content: @Composable () -> Unit) {
    val dark = when (choice) {
        ThemeChoice.SYSTEM -> isSystemInDarkTheme()
        ThemeChoice.DARK -> true
        ThemeChoice.LIGHT -> false
    }
    val colors = if (dark) Dark else Light
    val scheme = (if (dark) darkColorScheme() else lightColorScheme()).copy(
        primary = colors.sky, background = colors.background, surface = colors.ink, onBackground = colors.textPrimary, onSurface = colors.textPrimary,
    )
    CompositionLocalProvider(LocalNightbellColors provides colors) {
        MaterialTheme(colorScheme = scheme, content = content)
    }
}
