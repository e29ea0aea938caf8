package me.river.nightbell.ui.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import java.text.DateFormat
import java.util.Date
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.UptimeWindows
import me.river.nightbell.ui.Routes
import me.river.nightbell.ui.components.GlassCard
import me.river.nightbell.ui.rememberDetailViewModel
import me.river.nightbell.ui.settings.AboutRow
import me.river.nightbell.ui.theme.nightbellColors

private fun time(ms: Long): String = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(ms))

@OptIn(ExperimentalLayoutApi::class)
@Suppress("UNCHECKED_CAST")
@Composable
fun DetailScreen(nav: NavController, monitorId: String) {
    val viewModel = rememberDetailViewModel(monitorId)
    val snapshot by viewModel.snapshot.collectAsState()
    val monitor = snapshot.monitors.find { it.id == monitorId } ?: return
    val runtime = snapshot.runtimes[monitorId] ?: MonitorRuntime()
    val now = System.currentTimeMillis()
    val day = runtime.uptimeWithin(now, UptimeWindows.DAY_MS)
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            GlassCard {
                Text(monitor.name, color = nightbellColors.textPrimary, style = MaterialTheme.typography.headlineSmall)
                Text(monitor.url, color = nightbellColors.textTertiary, style = MaterialTheme.typography.bodySmall)
                Text(runtime.health.label, color = nightbellColors.health(runtime.health), style = MaterialTheme.typography.titleMedium)
                if (runtime.lastMessage.isNotEmpty()) Text(runtime.lastMessage, color = nightbellColors.textPrimary)
                if (runtime.lastDetail.isNotEmpty()) Text(runtime.lastDetail, color = nightbellColors.textTertiary, style = MaterialTheme.typography.bodySmall)
            }
        }
        item {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(CheckNowReference(viewModel) as () -> Unit) { Text("Check now") }
                if (runtime.urgentState.nagging) {
                    Button(AcknowledgeUrgentReference(viewModel) as () -> Unit) { Text("Acknowledge") }
                }
                if (runtime.mutedUntil > now) {
                    OutlinedButton(UnmuteReference(viewModel) as () -> Unit) { Text("Unmute") }
                }
                OutlinedButton({ nav.navigate(Routes.setupEdit(monitorId)) }) { Text("Edit") }
                OutlinedButton({ nav.navigate(Routes.setupNew(monitorId)) }) { Text("Duplicate") }
            }
        }
        item {
            GlassCard {
                AboutRow("HTTP code", if (runtime.lastCode == 0) "—" else runtime.lastCode.toString())
                AboutRow("Last latency", "${runtime.lastLatencyMs} ms")
                AboutRow("Uptime (all checks)", "%.1f%%".format(runtime.uptimePercent))
                AboutRow(
                    "Uptime (last day)",
                    if (day == null) "No check in the last day"
                    else "%.1f%% of %d checks%s".format(day.percent, day.checks, if (day.full) "" else ", day not fully covered"),
                )
                AboutRow("Average latency", "${runtime.averageLatencyMs} ms")
                AboutRow("p95 latency", "${runtime.p95LatencyMs} ms")
                if (runtime.certExpiresAt > 0) {
                    AboutRow("Certificate expires", time(runtime.certExpiresAt))
                    AboutRow("Issuer", runtime.certIssuer)
                }
                if (runtime.mutedUntil > now) AboutRow("Muted until", time(runtime.mutedUntil))
                if (runtime.urgentState.nagging) AboutRow("Urgent page", "Active")
                if (runtime.urgentAcknowledged) AboutRow("Urgent page", "Acknowledged")
            }
        }
        if (runtime.samples.isEmpty()) item(content = ComposableSingletons.emptyHistoryItem)
        items(runtime.samples.asReversed()) { sample ->
            AboutRow(
                "${time(sample.at)}  ${if (sample.ok) "Up" else "Down"}",
                "${sample.latencyMs} ms · ${sample.note}",
            )
        }
    }
}
