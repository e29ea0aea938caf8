package me.river.nightbell.ui

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import me.river.nightbell.data.Nightbell

private const val OFFLINE_TOAST = "You're offline — checks are paused"

// ---------------------------------------------------------------------------
// ViewModels built from the shared [Nightbell] instance.
// ---------------------------------------------------------------------------

@Composable
fun rememberDashboardViewModel(): DashboardViewModel {
    val factory = viewModelFactory { initializer { DashboardViewModel(Nightbell.require()) } }
    // Unkeyed, so each ViewModelStoreOwner keeps a single dashboard model across recompositions.
    return viewModel(factory = factory)
}

@Composable
fun rememberSetupViewModel(monitorId: String?, templateId: String? = null): SetupViewModel {
    // Key by the editing id and template so a different target gets its own
    // model rather than reusing an existing one.
    val factory =
        viewModelFactory {
            initializer { SetupViewModel(Nightbell.require(), monitorId, templateId) }
        }
    return viewModel(key = "setup-${monitorId ?: "new"}-${templateId ?: "blank"}", factory = factory)
}

@Composable
fun rememberDetailViewModel(monitorId: String): DetailViewModel {
    val factory = viewModelFactory { initializer { DetailViewModel(Nightbell.require(), monitorId) } }
    // Keyed per monitor so opening another monitor builds its own model instead of reusing the
    // first one; the initializer only runs when no model exists yet for that key.
    return viewModel(key = "detail-$monitorId", factory = factory)
}

@Composable
fun rememberSettingsViewModel(): SettingsViewModel {
    val factory = viewModelFactory { initializer { SettingsViewModel(Nightbell.require()) } }
    return viewModel(factory = factory)
}
