package me.river.nightbell.ui.settings

import me.river.nightbell.domain.VibrationStyle
import me.river.nightbell.ui.SettingsViewModel

/** Preview the given vibration style through the settings model. */
internal class PreviewVibration(
    private val viewModel: SettingsViewModel,
) : (VibrationStyle) -> Unit {
    /**
     * The style passes through unchanged, and repeated calls each request a separate preview.
     */
    override fun invoke(style: VibrationStyle) = viewModel.previewVibration(style)
}
