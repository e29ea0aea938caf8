/*
 * Holds the strict-mode loop and the periodic background job, which both run check passes. The
 * service promotes itself to the foreground on every start and applies any urgent-page button
 * action. It keeps a single loop that checks due monitors, resyncs, then sleeps until the next due
 * time or an earlier wakeSignal. The job runs one pass per period on the graph's scope and skips
 * checks when CheckerLimits reports them blocked.
 */
package me.river.nightbell.data.work

import android.app.Service
import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.IBinder
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import me.river.nightbell.data.Nightbell
import me.river.nightbell.data.alerts.Alerts
import me.river.nightbell.data.readCheckerFacts
import me.river.nightbell.data.service
import me.river.nightbell.domain.CheckerLimits

/**
 * The strict-mode foreground service: loops over due checks and urgent repeats, and stands down
 * once [serviceNeeded] no longer holds. It also carries out the urgent page's buttons.
 */
class NightbellMonitorService : Service() {
    private val scope = MainScope()
    private var loop: Job? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start command, before any async work, to meet the deadline that
        // startForegroundService sets for going foreground.
        startForeground(Alerts.SERVICE_ID, Alerts.monitoring(this))
        val graph = Nightbell.require()
        // Empty when the intent carries no monitor id, as on a sticky restart with a null intent.
        val monitorId = intent?.getStringExtra(Alerts.EXTRA_MONITOR).orEmpty()
        scope.launch {
            when (intent?.action) {
                Alerts.ACTION_ACK -> acknowledgeUrgent(graph, monitorId)
                Alerts.ACTION_MUTE -> mute(graph, monitorId)
                Alerts.ACTION_RECHECK -> runChecks(graph, graph.store.currentSnapshot().monitors.filter { it.id == monitorId })
            }
            // Button actions run first. Only one loop runs at a time, and a loop that has finished
            // is replaced by a new one.
            if (loop?.isActive != true) loop = scope.launch { watch(graph) }
        }
        return START_STICKY
    }

    private suspend fun watch(graph: Nightbell.Graph) {
        while (serviceNeeded(graph.store.currentSnapshot())) {
            runChecks(graph, dueMonitors(graph.store.currentSnapshot(), System.currentTimeMillis()))
            syncNightbellMonitors(applicationContext, graph)
            // Returns on a wake signal or when the delay runs out; either way the loop re-reads
            // the snapshot.
            withTimeoutOrNull(nextWakeDelay(graph.store.currentSnapshot(), System.currentTimeMillis())) { awaitWakeSignal() }
        }
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    override fun onDestroy() = scope.cancel()

    companion object {
        /** Wakes the service's loop early; several signals before it wakes count as one. */
        val wakeSignal = Channel<Unit>(Channel.CONFLATED)
    }
}

private const val JOB_ID = 1

/** The periodic background pass: runs the due checks unless checks cannot run now. */
class NightbellCheckJob : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        val graph = Nightbell.require()
        graph.scope.launch {
            val snapshot = graph.store.currentSnapshot()
            // A blocked diagnosis skips the checks, but the sync still runs.
            if (!CheckerLimits.diagnose(readCheckerFacts(applicationContext, snapshot)).blocksChecks) {
                runChecks(graph, dueMonitors(snapshot, System.currentTimeMillis()))
            }
            syncNightbellMonitors(applicationContext, graph)
            // false means this run is not retried as a failure; the periodic schedule carries on.
            jobFinished(params, false)
        }
        // true tells the scheduler the work goes on after this method returns.
        return true
    }

    override fun onStopJob(params: JobParameters) = true
}

/** Keeps the periodic pass scheduled while background checks are [on]. */
internal fun scheduleBackgroundChecks(context: Context, on: Boolean) {
    val jobs = context.service<JobScheduler>()
    if (!on) return jobs.cancel(JOB_ID)
    // Scheduling only when nothing is pending keeps an existing job's period from restarting on
    // every call; 15 minutes is JobScheduler's minimum period.
    if (jobs.getPendingJob(JOB_ID) == null) {
        jobs.schedule(JobInfo.Builder(JOB_ID, ComponentName(context, NightbellCheckJob::class.java)).setPeriodic(15 * 60_000L).build())
    }
}
