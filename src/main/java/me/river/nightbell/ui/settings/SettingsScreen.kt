package me.river.nightbell.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import me.river.nightbell.domain.ThemeChoice
import me.river.nightbell.domain.VibrationStyle
import me.river.nightbell.ui.components.Choices
import me.river.nightbell.ui.components.GlassCard
import me.river.nightbell.ui.components.SwitchRow
import me.river.nightbell.ui.icons.NightbellIcons
import me.river.nightbell.ui.rememberSettingsViewModel
import me.river.nightbell.ui.theme.glass
import me.river.nightbell.ui.theme.nightbellColors
import me.river.nightbell.ui.urgent.UrgentAlertVariant

@Composable
fun SettingsScreen() {
    val viewModel = rememberSettingsViewModel()
    val settings = viewModel.snapshot.collectAsState().value.settings
    val change = viewModel::change
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val exporter = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        if (uri != null) scope.launch { viewModel.export(ExportBackup(context, uri)) }
    }
    val importer = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch { viewModel.import(ImportBackup(context, uri)) }
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Settings", color = nightbellColors.textPrimary, style = MaterialTheme.typography.headlineSmall)
        GlassCard {
            Choices("Theme", ThemeChoice.entries, settings.theme, ThemeChoice::label) { v -> change { it.copy(theme = v) } }
        }
        GlassCard {
            SwitchRow("Background checks", settings.backgroundChecks) { v -> change { it.copy(backgroundChecks = v) } }
            SwitchRow("Wi-Fi only", settings.wifiOnly) { v -> change { it.copy(wifiOnly = v) } }
            SwitchRow("Strict foreground monitoring", settings.strictForegroundMonitoring) { v ->
                change { it.copy(strictForegroundMonitoring = v) }
            }
            AnimatedVisibility(settings.strictForegroundMonitoring, content = ComposableSingletons.batteryWarning)
        }
        GlassCard {
            Choices("Urgent alert", UrgentAlertVariant.entries, settings.urgentAlertVariant, { it.name.lowercase().replaceFirstChar(Char::uppercase) }) { v ->
                change { it.copy(urgentAlertVariant = v) }
            }
            Choices("Vibration", VibrationStyle.entries, settings.vibrationStyle, VibrationStyle::label) { v -> change { it.copy(vibrationStyle = v) } }
            OutlinedButton({ PreviewVibration(viewModel)(settings.vibrationStyle) }) { Text("Preview") }
        }
        GlassCard {
            OutlinedButton(RefetchFavicons(viewModel)) { Text("Re-fetch favicons") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton({ exporter.launch("nightbell-backup.json") }) { Text("Export") }
                OutlinedButton({ importer.launch(arrayOf("application/json", "*/*")) }) { Text("Import") }
            }
            viewModel.message?.let { Text(it, color = nightbellColors.textTertiary) }
        }
        ComposableSingletons.helpCard()
        ComposableSingletons.aboutCard()
    }
}

/** A rose-rimmed panel with a warning sign. */
@Composable
fun WarningPanel(text: String) {
    Row(Modifier.fillMaxWidth().glass(accent = nightbellColors.rose, elevation = 0.dp).padding(12.dp)) {
        Icon(NightbellIcons.Warning, contentDescription = null, tint = nightbellColors.rose, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Text(text, color = nightbellColors.textPrimary, style = MaterialTheme.typography.bodySmall)
    }
}

@Composable
fun AboutRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Text(label, color = nightbellColors.textTertiary, style = MaterialTheme.typography.bodyMedium)
        Text(value, Modifier.weight(1f), color = nightbellColors.textPrimary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.End)
    }
}
