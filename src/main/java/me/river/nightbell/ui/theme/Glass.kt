package me.river.nightbell.ui.theme

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Soft neo-morphic dark shadow, drawn *behind* the content but only on the outside of the shape.
 *
 * The [strength] is scaled by the theme's shadow scale.
 */
@Composable
fun Modifier.softShadow(
    corner: Dp,
    color: Color = Color.Black,
    radius: Dp = 12.dp,
    strength: Float = 1f,
): Modifier = softShadowRaw(corner, color, radius, strength * nightbellColors.shadowScale)

/**
 * Draws the shadow via [drawBehind] with a difference clip, so nothing is painted inside the
 * rounded shape itself.
 */
fun Modifier.softShadowRaw(
    corner: Dp,
    color: Color = Color.Black,
    radius: Dp = 12.dp,
    strength: Float = 1f,
): Modifier = drawBehind {
    if (radius.value <= 0f || strength <= 0f) return@drawBehind
    val px = radius.toPx()
    val cornerPx = corner.toPx()
    val clip = Path().apply {
        addRoundRect(RoundRect(0f, 0f, size.width, size.height, CornerRadius(cornerPx)))
    }
    val ctx = drawContext
    val savedSize = ctx.size
    ctx.canvas.save()
    try {
        // The Difference clip leaves the rounded shape's interior unpainted, so a translucent
        // surface never shows its own shadow through it.
        ctx.transform.clipPath(clip, ClipOp.Difference)
        val steps = 5
        for (i in 0 until steps) {
            val t = (i + 1).toFloat() / steps
            val spread = px * t
            // With strength 1 the five layers get alpha 0.08, 0.06, 0.04, 0.02 and 0, so the
            // outermost layer is always skipped.
            val alpha = (1f - t) * 0.10f * strength
            if (alpha <= 0.002f) continue
            // Each layer is offset down and left. With a 12dp radius the last drawn layer (t =
            // 0.8) reaches about 8.2dp below the shape and 2.9dp past each side.
            drawRoundRect(
                color = color.copy(alpha = alpha),
                topLeft = Offset(-spread * 0.30f, spread * 0.40f),
                size = Size(size.width + spread * 0.60f, size.height + spread * 0.45f),
                cornerRadius = CornerRadius(cornerPx + spread * 0.5f),
            )
        }
    } finally {
        // Restoring in finally keeps the clip from leaking into later drawing, even if a layer
        // throws.
        ctx.canvas.restore()
        ctx.size = savedSize
    }
}

/**
 * "Frosted glass" panel: a translucent, gradient-filled surface that still reads as rounded and
 * tactile. It combines a soft shadow, a two-colour vertical fill and, optionally, a diagonal
 * specular sweep.
 *
 * There is **always** a visible border (at worst a faint hairline), so two stacked glass
 * surfaces never have to rely on a contrasting fill to stay distinguishable.
 */
@Composable
fun Modifier.glass(
    shape: Shape = RoundedCornerShape(NightbellRadii.card),
    corner: Dp = NightbellRadii.card,
    fill: Color = nightbellColors.glassFill,
    fillEnd: Color = nightbellColors.ink,
    strokeTop: Color = nightbellColors.glassStroke,
    strokeBottom: Color = nightbellColors.sheen(0.05f),
    elevation: Dp = 12.dp,
    accent: Color = Color.Transparent,
    specular: Boolean = true,
): Modifier {
    // A non-transparent accent replaces the border colours with tints of the accent.
    val tinted = accent != Color.Transparent
    val highlight = nightbellColors.sheen(0.028f)
    val mid = nightbellColors.sheen(0.008f)
    // The shadow comes before clip(shape) so it is not cut away. Its rounding comes from corner,
    // so corner should match the radius of shape.
    return this
        .softShadow(corner, radius = elevation)
        .clip(shape)
        .background(Brush.verticalGradient(listOf(fill, fillEnd)))
        .then(
            if (specular) Modifier.drawWithCache {
                // The end point lies beyond the bounds (1.6 × height), which tilts the sweep
                // diagonally. The highlight fades out by 55% of that length.
                val brush = Brush.linearGradient(
                    0f to highlight,
                    0.28f to mid,
                    0.55f to Color.Transparent,
                    1f to Color.Transparent,
                    start = Offset.Zero,
                    end = Offset(size.width * 0.9f, size.height * 1.6f),
                )
                onDrawBehind { drawRect(brush) }
            } else Modifier,
        )
        .border(
            BorderStroke(
                1.dp,
                Brush.verticalGradient(
                    listOf(
                        if (tinted) accent.copy(alpha = 0.7f) else strokeTop,
                        if (tinted) accent.copy(alpha = 0.16f) else strokeBottom,
                    ),
                ),
            ),
            shape,
        )
}

/**
 * A recessed text-field/control surface. The [accent] colour tints the rim when [focused],
 * giving a clear but not garish signal that the control is active.
 */
@Composable
fun Modifier.glassInteractive(
    shape: Shape = RoundedCornerShape(NightbellRadii.field),
    corner: Dp = NightbellRadii.field,
    focused: Boolean = false,
    accent: Color = nightbellColors.aqua,
    error: Boolean = false,
): Modifier {
    // An error outranks focus, so a focused field with an error still shows the rose rim.
    val rim = when {
        error -> nightbellColors.rose.copy(alpha = 0.75f)
        focused -> accent.copy(alpha = 0.85f)
        else -> nightbellColors.glassStroke
    }
    val rimEnd = when {
        error -> nightbellColors.rose.copy(alpha = 0.35f)
        focused -> accent.copy(alpha = 0.3f)
        else -> nightbellColors.sheen(0.06f)
    }
    val fill = if (focused) nightbellColors.glassFillStrong else nightbellColors.glassFill
    return glass(
        shape = shape,
        corner = corner,
        fill = fill,
        fillEnd = nightbellColors.ink,
        strokeTop = rim,
        strokeBottom = rimEnd,
        elevation = if (focused) 10.dp else 4.dp,
        specular = false,
    )
}
