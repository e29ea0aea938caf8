/*
 * Exercises strict foreground monitoring end to end. A Robolectric service instance runs check
 * passes against a local site while the test watches the notification manager. The ordinary alert
 * and the urgent page share a monitor id but use different notification ids. The second test shows
 * that syncNightbellMonitors starts the service only when strict mode has an enabled monitor to
 * watch.
 */
package me.river.nightbell

import android.app.NotificationManager
import android.content.Intent
import kotlinx.coroutines.runBlocking
import me.river.nightbell.data.NightbellSettings
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.data.alerts.Alerts
import me.river.nightbell.data.alerts.notificationId
import me.river.nightbell.data.alerts.urgentNotificationId
import me.river.nightbell.data.work.NightbellMonitorService
import me.river.nightbell.data.work.runChecks
import me.river.nightbell.data.work.syncNightbellMonitors
import me.river.nightbell.domain.Monitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class MonitoringTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val strict = NightbellSettings(strictForegroundMonitoring = true)

    @Test
    fun aStrictPassAlertsAndPagesAndThePageButtonsWork() {
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // The page and the ordinary alert are looked up under separate ids derived from the same
        // monitor id.
        val page = "u".urgentNotificationId()
        LocalSite(500).use { site ->
            seed(NightbellSnapshot(listOf(Monitor("u", "Shop", site.url, urgent = true)), settings = strict))
            // startCommand runs the service's first pass. The site answers 500, so the urgent
            // monitor goes down and both notifications appear.
            val service = Robolectric.buildService(NightbellMonitorService::class.java, Intent()).create().startCommand(0, 1).get()
            awaitUntil { notifications.getNotification(page) != null }
            assertNotNull(notifications.getNotification("u".notificationId()))
            // The acknowledge intent names the monitor through EXTRA_MONITOR. It goes to the same
            // service instance that posted the page.
            service.onStartCommand(Intent(Alerts.ACTION_ACK).putExtra(Alerts.EXTRA_MONITOR, "u"), 0, 2)
            awaitUntil { notifications.getNotification(page) == null }
            val shop = graph.store.currentSnapshot().monitors
            // A further pass while the site still fails must not bring the page back, because the
            // episode was acknowledged.
            runBlocking { runChecks(graph, shop) }
            assertNull(notifications.getNotification(page))
            // LocalSite reads status on every request, so the next pass finds a healthy site and
            // the ordinary alert is cleared.
            site.status = 200
            runBlocking { runChecks(graph, shop) }
            assertNull(notifications.getNotification("u".notificationId()))
            service.onDestroy()
        }
    }

    @Test
    fun syncStartsTheServiceOnlyWhenStrictModeHasAnEnabledMonitor() {
        seed(NightbellSnapshot(listOf(Monitor("a", "A", "https://a.invalid/", enabled = false)), settings = strict))
        runBlocking { syncNightbellMonitors(app, graph) }
        // A disabled monitor leaves nothing to watch, so no service start is recorded.
        assertNull(shadowOf(app).nextStartedService)
        seed(NightbellSnapshot(listOf(Monitor("a", "A", "https://a.invalid/")), settings = strict))
        runBlocking { syncNightbellMonitors(app, graph) }
        // Once the monitor is enabled, the same sync records a start whose component is the
        // monitor service.
        assertEquals(NightbellMonitorService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }
}
