package me.river.nightbell.ui.settings

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import me.river.nightbell.ui.icons.NightbellIcons
import me.river.nightbell.ui.theme.glass
import me.river.nightbell.ui.theme.nightbellColors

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
