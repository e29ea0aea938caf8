package me.river.nightbell.ui.dashboard

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.navigation.NavController
import me.river.nightbell.data.Favicons
import me.river.nightbell.data.readCheckerFacts
import me.river.nightbell.domain.CheckerLimit
import me.river.nightbell.domain.CheckerLimits
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.PagerReadiness
import me.river.nightbell.ui.components.GlassCard
import me.river.nightbell.ui.Routes
import me.river.nightbell.ui.pager.rememberPagerState
import me.river.nightbell.ui.rememberDashboardViewModel
import me.river.nightbell.ui.theme.nightbellColors

@Composable
fun DashboardScreen(nav: NavController) {
    val viewModel = rememberDashboardViewModel()
    val snapshot by viewModel.snapshot.collectAsState()
    val gridState = rememberLazyGridState()
    val reorder = rememberGridReorderState(gridState, rememberCoroutineScope())
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Nightbell", Modifier.weight(1f), color = nightbellColors.textPrimary, style = MaterialTheme.typography.headlineSmall)
            TextButton({ nav.navigate(Routes.setupNew()) }) { Text("Add monitor") }
            TextButton({ nav.navigate(Routes.SETTINGS) }) { Text("Settings") }
        }
        val limit = CheckerLimits.diagnose(readCheckerFacts(LocalContext.current, snapshot))
        if (limit != CheckerLimit.NONE) Text(limit.label, color = nightbellColors.amber)
        val pager = rememberPagerState()
        if (PagerReadiness.shouldGate(pager, snapshot.settings.pagerSetupDismissed)) {
            GlassCard(Modifier.clickable { nav.navigate(Routes.PAGER_SETUP) }, padding = 12.dp) {
                Text("Set up paging: ${pager.grantedCount} of ${pager.total} ready", color = nightbellColors.amber)
            }
        }
        if (snapshot.monitors.isEmpty()) {
            Text("No monitors yet. Add one to start watching.", color = nightbellColors.textTertiary)
        }
        LazyVerticalGrid(
            GridCells.Adaptive(160.dp),
            state = gridState,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val count = snapshot.monitors.size
            itemsIndexed(snapshot.monitors, key = { _, monitor -> monitor.id }) { index, monitor ->
                MonitorCard(
                    monitor, snapshot.runtimes[monitor.id] ?: MonitorRuntime(), reorder,
                    onOpen = { nav.navigate(Routes.detail(monitor.id)) },
                    onMove = viewModel::move,
                    onMoveUp = if (index > 0) ({ viewModel.move(index, index - 1) }) else null,
                    onMoveDown = if (index < count - 1) ({ viewModel.move(index, index + 1) }) else null,
                )
            }
        }
    }
}

@Composable
private fun MonitorCard(
    monitor: Monitor,
    runtime: MonitorRuntime,
    reorder: GridReorderState,
    onOpen: () -> Unit,
    onMove: (Int, Int) -> Unit,
    onMoveUp: (() -> Unit)?,
    onMoveDown: (() -> Unit)?,
) {
    val dragging = reorder.draggingKey == monitor.id
    val file = Favicons.file(LocalContext.current, monitor.id)
    val favicon = remember(file.path, file.lastModified()) { BitmapFactory.decodeFile(file.path)?.asImageBitmap() }
    GlassCard(
        Modifier
            .zIndex(if (dragging) 1f else 0f)
            .graphicsLayer {
                if (dragging) {
                    translationX = reorder.offset.x
                    translationY = reorder.offset.y
                }
            }
            .clickable(onClick = onOpen),
        padding = 12.dp,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            if (favicon != null) {
                Image(favicon, contentDescription = null, modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
            }
            Text(
                monitor.name, Modifier.weight(1f), color = nightbellColors.textPrimary,
                style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            ReorderHandle(
                monitorName = monitor.name,
                onDragStart = { reorder.onDragStart(monitor.id) },
                onDrag = { reorder.onDrag(it, onMove) },
                onDragEnd = reorder::onDragEnd,
                onMoveUp = onMoveUp,
                onMoveDown = onMoveDown,
            )
        }
        Text(runtime.health.label, color = nightbellColors.health(runtime.health), style = MaterialTheme.typography.bodyMedium)
        Text(
            if (runtime.samples.isEmpty()) "No checks yet" else "%.1f%% up · %d ms".format(runtime.uptimePercent, runtime.lastLatencyMs),
            color = nightbellColors.textTertiary, style = MaterialTheme.typography.bodySmall,
        )
    }
}
