package me.river.nightbell.ui.settings

import me.river.nightbell.ui.SettingsViewModel

/** Re-fetch the favicons through the settings model. */
internal class RefetchFavicons(
    private val viewModel: SettingsViewModel,
) : () -> Unit {
    /**
     * Each call forwards once to the model; nothing is cached or debounced here.
     */
    override fun invoke() = viewModel.refetchFavicons()
}
