/*
 * Calls each domain and data rule directly on plain values, with no runner or activity, and
 * compares what comes back. Only the store test touches disk, through a temporary file.
 */
package me.river.nightbell

import java.io.File
import kotlinx.coroutines.runBlocking
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.data.NightbellStore
import me.river.nightbell.data.transfer.NightbellBackup
import me.river.nightbell.data.transfer.toImportableSnapshot
import me.river.nightbell.data.alerts.certNotificationId
import me.river.nightbell.data.alerts.degradedNotificationId
import me.river.nightbell.data.alerts.notificationId
import me.river.nightbell.data.alerts.urgentNotificationId
import me.river.nightbell.data.work.UrgentSinceComparator
import me.river.nightbell.domain.CheckResult
import me.river.nightbell.domain.CheckerFacts
import me.river.nightbell.domain.CheckerLimit
import me.river.nightbell.domain.CheckerLimits
import me.river.nightbell.domain.Health
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorCadence
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.PagerReadiness
import me.river.nightbell.domain.PagerReadiness.Requirement
import me.river.nightbell.domain.Sample
import me.river.nightbell.domain.SAMPLE_LIMIT
import me.river.nightbell.domain.UptimeWindow
import me.river.nightbell.domain.UrgentAlerts
import me.river.nightbell.domain.UrgentAlerts.Action.CLEAR
import me.river.nightbell.domain.UrgentAlerts.Action.NONE
import me.river.nightbell.domain.UrgentAlerts.Action.REPEAT
import me.river.nightbell.domain.UrgentAlerts.Action.START
import me.river.nightbell.domain.afterCheck
import me.river.nightbell.ui.Routes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the jobs rest on: storage, migration, import, check folding and routes. */
class RulesTest {
    /**
     * An http monitor shared by several tests. The migration test expects it back unchanged.
     */
    private val site = Monitor("m", "Site", "https://site.invalid/")

    @Test
    fun storeRoundTripsAndScrubsFabricatedCrashesOnLoad() {
        // The file is deleted at once, so the store starts from a missing file and writes it
        // fresh.
        val file = File.createTempFile("nightbell", ".json").apply { delete() }
        // Health is DOWN with a "Checker crashed" message, and the sample at 1 carries the same
        // message. Loading drops that sample, resets health to UNKNOWN and keeps only the real
        // HTTP 200 sample at 2.
        val crashed = MonitorRuntime(health = Health.DOWN, lastMessage = "Checker crashed", samples = listOf(Sample(1, false, 0, "Checker crashed"), Sample(2, true, 40, "HTTP 200")))
        runBlocking { NightbellStore(file).update { NightbellSnapshot(listOf(site), mapOf("m" to crashed)) } }
        // A second store on the same file reads what the first one wrote.
        val loaded = NightbellStore(file).currentSnapshot()
        assertEquals(listOf(site), loaded.monitors)
        assertEquals(Health.UNKNOWN, loaded.runtimes.getValue("m").health)
        assertEquals(listOf(2L), loaded.runtimes.getValue("m").samples.map { it.at })
    }

    @Test
    fun migrationGivesIdsAndDisablesMonitorsWithoutHttpUrls() {
        // An ftp URL is not http, so the migrated monitor is disabled, and the blank id is filled.
        val migrated = Monitor(name = "No id", url = "ftp://files.invalid/").migrated()
        assertTrue(migrated.id.isNotBlank())
        assertFalse(migrated.enabled)
        assertEquals(site, site.migrated())
    }

    @Test
    fun importResetsLiveStateAndDropsRuntimesOfUnknownMonitors() {
        val live = MonitorRuntime(health = Health.DOWN, lastCheckedAt = 9, mutedUntil = 9, urgentActive = true, samples = listOf(Sample(1, true, 5)))
        val paused = Monitor("p", "Paused", "not a url")
        // "gone" names no monitor, so its runtime is dropped. The kept runtimes lose health,
        // lastCheckedAt, mutedUntil and urgentActive but keep their samples.
        val imported = NightbellBackup(snapshot = NightbellSnapshot(listOf(site, paused), mapOf("m" to live, "p" to live, "gone" to live))).toImportableSnapshot()
        assertEquals(setOf("m", "p"), imported.runtimes.keys)
        assertEquals(MonitorRuntime(samples = live.samples), imported.runtimes["m"])
        // The monitor with an unusable URL gets PAUSED health instead of the default.
        assertEquals(Health.PAUSED, imported.runtimes.getValue("p").health)
    }

    @Test
    fun checkResultsFoldIntoTheRuntime() {
        // One failure yields DOWN health, one consecutive failure and alerting switched on.
        val down = MonitorRuntime().afterCheck(site, CheckResult(false, 30, 503, message = "HTTP 503", at = 1_000)).runtime
        assertEquals(listOf(Health.DOWN, 1, true), listOf(down.health, down.consecutiveFailures, down.alerting))
        val up = down.afterCheck(site, CheckResult(true, 20, 200, message = "HTTP 200", at = 2_000)).runtime
        // A success resets the failures to 0, counts one success, stops alerting and records the
        // code.
        assertEquals(listOf(Health.UP, 0, 1, false, 200), listOf(up.health, up.consecutiveFailures, up.consecutiveSuccesses, up.alerting, up.lastCode))
        // Samples are kept oldest first, and each new one is appended.
        assertEquals(listOf(false, true), up.samples.map { it.ok })
        // mutedUntil at 5_000 lies after the check at 1_000, so the failure does not alert.
        val muted = MonitorRuntime(mutedUntil = 5_000).afterCheck(site, CheckResult(false, 1, at = 1_000)).runtime
        assertFalse(muted.alerting)
        // A full history holds SAMPLE_LIMIT samples stamped 0 to SAMPLE_LIMIT - 1. Adding one
        // drops the oldest, so the list runs from 1 to 9_999.
        val full = MonitorRuntime(samples = List(SAMPLE_LIMIT) { Sample(it.toLong(), true) }).afterCheck(site, CheckResult(true, 1, at = 9_999)).runtime
        assertEquals(listOf(1L, 9_999L), listOf(full.samples.first().at, full.samples.last().at))
    }

    @Test
    fun runtimeFiguresCoverUptimeWindowsAndLatency() {
        val runtime = MonitorRuntime(samples = listOf(Sample(1_000, false, 900), Sample(4_000, true, 100), Sample(10_000, true, 300)))
        // Two of three samples pass, so uptime is 200/3, about 66.67 percent. An empty history
        // gives 0.
        assertEquals(200f / 3, runtime.uptimePercent, 0.01f)
        assertEquals(0f, MonitorRuntime().uptimePercent)
        // A 6_000 window ending at 10_000 starts at 4_000. It holds the passing samples at 4_000
        // and 10_000, which span 6_000 ms. The sample at 1_000 predates the window, so the window
        // counts as full.
        assertEquals(UptimeWindow(100f, 2, 6_000, full = true), runtime.uptimeWithin(10_000, 6_000))
        // Without the sample at 1_000, a 7_000 window starting at 3_000 holds the same two
        // samples. None predates its start, so full is false.
        assertEquals(UptimeWindow(100f, 2, 6_000, full = false), runtime.copy(samples = runtime.samples.drop(1)).uptimeWithin(10_000, 7_000))
        // A window from 15_000 to 20_000 holds no sample and yields null.
        assertEquals(null, runtime.uptimeWithin(20_000, 5_000))
        // The average of 200 comes from the passing 100 and 300 only. The failed 900 is left out.
        assertEquals(listOf(200L, 100L), listOf(runtime.averageLatencyMs, runtime.p95LatencyMs))
        // With no samples, p95 is 0.
        assertEquals(0L, MonitorRuntime().p95LatencyMs)
    }

    @Test
    fun pagerReadinessOrdersWhatIsMissingAndGatesUntilDismissed() {
        val state = PagerReadiness.State(notifications = true, batteryExempt = false, fullScreen = true, dndBypass = false, audible = false)
        // There are five flags but only four requirements. audible is false yet is neither missing
        // nor counted in total. Battery is listed before DND, and next is the first missing item.
        assertEquals(listOf(Requirement.BATTERY_EXEMPTION, Requirement.DND_BYPASS), state.missing)
        assertEquals(listOf(Requirement.BATTERY_EXEMPTION, 2, 4), listOf(state.next, state.grantedCount, state.total))
        // The gate holds while anything is missing, until dismissed. With all four granted it
        // never gates, even undismissed.
        assertTrue(PagerReadiness.shouldGate(state, dismissed = false))
        assertFalse(PagerReadiness.shouldGate(state, dismissed = true))
        val ready = PagerReadiness.State(true, true, true, true, audible = false)
        assertEquals(null, ready.next)
        assertFalse(PagerReadiness.shouldGate(ready, dismissed = false))
        // Without notifications, paging is impossible whatever else is granted.
        assertFalse(state.copy(notifications = false).canPageAtAll)
    }

    @Test
    fun urgentAlertsStartRepeatAcknowledgeAndClear() {
        // With repeatMinutes 5, a repeat falls due 300_000 ms after the start at 0.
        val started = UrgentAlerts.evaluate(UrgentAlerts.State.Idle, eligible = true, down = true, nowMs = 0, repeatMinutes = 5)
        assertEquals(START, started.action)
        assertEquals(NONE, UrgentAlerts.evaluate(started.state, true, true, 299_999, 5).action)
        // One millisecond before that mark gives NONE. Exactly at 300_000 it gives REPEAT.
        assertEquals(REPEAT, UrgentAlerts.evaluate(started.state, true, true, 300_000, 5).action)
        // At 200_000, 100_000 ms remain. At 400_000 the repeat is overdue and the delay is 0, not
        // negative.
        assertEquals(listOf(100_000L, 0L), listOf(200_000L, 400_000L).map { UrgentAlerts.nextRepeatDelayMs(started.state, it, 5) })
        val acknowledged = UrgentAlerts.acknowledge(started.state)
        assertEquals(CLEAR, acknowledged.action)
        // An acknowledged episode stays silent while still down, even at 900_000. Recovery returns
        // it to Idle, ready for a new episode.
        assertEquals(NONE, UrgentAlerts.evaluate(acknowledged.state, true, true, 900_000, 5).action)
        assertEquals(UrgentAlerts.State.Idle, UrgentAlerts.evaluate(acknowledged.state, true, false, 1, 5).state)
        // Losing eligibility while paging clears the page.
        assertEquals(CLEAR, UrgentAlerts.evaluate(started.state, eligible = false, down = true, nowMs = 1, repeatMinutes = 5).action)
    }

    @Test
    fun checkerLimitsPickTheFirstRungAndLateness() {
        // Background checks off and offline both hold, and BACKGROUND_CHECKS_OFF wins as the
        // earlier rung.
        assertEquals(CheckerLimit.BACKGROUND_CHECKS_OFF, CheckerLimits.diagnose(CheckerFacts(backgroundChecksEnabled = false, online = false)))
        // Under strict mode, background checks being off no longer counts, so OFFLINE is the first
        // rung that applies.
        assertEquals(CheckerLimit.OFFLINE, CheckerLimits.diagnose(CheckerFacts(backgroundChecksEnabled = false, strictMode = true, online = false)))
        assertEquals(CheckerLimit.METERED_BLOCKED, CheckerLimits.diagnose(CheckerFacts(unmeteredOnly = true, onUnmeteredNetwork = false)))
        // Power save on its own under strict mode reports NONE.
        assertEquals(CheckerLimit.NONE, CheckerLimits.diagnose(CheckerFacts(powerSaveMode = true, strictMode = true)))
        // With a cadence of 15, a value of 50 minutes and 1 ms counts as delayed. The isLate cases
        // below show 180 minutes against 60 and a zero pair are not late.
        assertEquals(CheckerLimit.DELAYED_BY_ANDROID, CheckerLimits.diagnose(CheckerFacts(cadences = listOf(MonitorCadence(15, 50 * 60_000L + 1)))))
        assertFalse(CheckerLimits.isLate(MonitorCadence(60, 180 * 60_000L)))
        assertFalse(CheckerLimits.isLate(MonitorCadence(0, 0)))
    }

    @Test
    fun alertIdsKeepTheirRangesAndUrgentPagesSortByEpisodeStart() {
        val ids = listOf("a".notificationId(), "a".urgentNotificationId(), "a".degradedNotificationId(), "a".certNotificationId())
        // Integer division by 100_000 gives the kind: 1 ordinary, 2 urgent, 3 degraded, 4
        // certificate.
        assertEquals(listOf(1, 2, 3, 4), ids.map { it / 100_000 })
        // The remainder is the same for all four ids, so every kind for one monitor shares one
        // per-monitor part.
        assertEquals(setOf(ids[0] % 100_000), ids.map { it % 100_000 }.toSet())
        val snapshot = NightbellSnapshot(runtimes = mapOf("late" to MonitorRuntime(urgentSinceAt = 9), "early" to MonitorRuntime(urgentSinceAt = 1)))
        val monitors = listOf("none", "late", "early").map { Monitor(it) }
        // An earlier urgentSinceAt sorts first. "none" has no runtime and goes last.
        assertEquals(listOf("early", "late", "none"), monitors.sortedWith(UrgentSinceComparator(snapshot)).map { it.id })
    }

    @Test
    fun routeBuildersFillTheirPatterns() {
        // Without a template, the query parameter is still present but empty.
        assertEquals("setup?template=", Routes.setupNew())
        assertEquals("setup?template=t1", Routes.setupNew("t1"))
        assertEquals("setup/m1", Routes.setupEdit("m1"))
        assertEquals("detail/m1", Routes.detail("m1"))
    }
}
