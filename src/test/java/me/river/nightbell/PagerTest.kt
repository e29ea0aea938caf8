/*
 * Walks the paging setup flow. With notifications off, the setup lists them as missing. After they
 * are granted and the activity resumes, the next missing step is the battery exemption. "Not now"
 * stores the dismissal and hides the setup prompt.
 */
package me.river.nightbell

import android.app.NotificationManager
import me.river.nightbell.domain.PagerReadiness
import me.river.nightbell.domain.PagerReadiness.Requirement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PagerTest : AppTest() {
    @Test
    fun pagerSetupNamesWhatIsMissingAndNotNowLiftsTheGate() {
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        val activity = launch()
        activity.click("Set up paging")
        assertTrue(activity.texts().containsAll(listOf("Notifications (essential)", "Missing", "Allow notifications")))
        notifications.setNotificationsEnabled(true)
        // comeBack runs a full pause-to-resume cycle, so the screen sees the notifications that
        // were just allowed.
        activity.comeBack()
        assertTrue("Allow battery exemption" in activity.texts())
        activity.click("Not now")
        // startsWith catches the prompt even when more text follows its title.
        assertFalse(activity.texts().any { it.startsWith("Set up paging") })
        assertTrue(graph.store.currentSnapshot().settings.pagerSetupDismissed)
    }
}
