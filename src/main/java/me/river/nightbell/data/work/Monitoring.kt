package me.river.nightbell.data.work

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.river.nightbell.data.HttpChecker
import me.river.nightbell.data.Nightbell
import me.river.nightbell.domain.CheckStep
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.afterCheck

/** Checks [monitor] now and stores its next runtime. */
internal suspend fun checkMonitor(graph: Nightbell.Graph, monitor: Monitor): CheckStep {
    val result = withContext(Dispatchers.IO) { HttpChecker.check(monitor) }
    lateinit var step: CheckStep
    graph.store.update { snap ->
        step = (snap.runtimes[monitor.id] ?: MonitorRuntime()).afterCheck(monitor, result)
        snap.copy(runtimes = snap.runtimes + (monitor.id to step.runtime))
    }
    return step
}

/** Applies [change] to the stored runtime of [monitorId]. */
internal suspend fun updateRuntime(graph: Nightbell.Graph, monitorId: String, change: (MonitorRuntime) -> MonitorRuntime) {
    graph.store.update { snap ->
        snap.copy(runtimes = snap.runtimes + (monitorId to change(snap.runtimes[monitorId] ?: MonitorRuntime())))
    }
}
