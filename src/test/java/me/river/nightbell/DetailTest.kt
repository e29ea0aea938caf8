/*
 * Drives the monitor detail screen through the real activity. One test seeds a runtime with two
 * samples and reads the figures the screen shows. The other presses the screen's check button
 * against two local sites and waits until the store records each result. Both start from seed,
 * which replaces the whole stored snapshot, and from launch, which opens the launcher activity.
 */
package me.river.nightbell

import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Health
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.Sample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

@Config(qualifiers = "w400dp-h1000dp")
class DetailTest : AppTest() {
    @Test
    fun openingAMonitorShowsItsFigures() {
        val now = System.currentTimeMillis()
        // One passing and one failing sample give the 50.0% shown. Both lie within two seconds of
        // now, so the day window reports that it is not fully covered.
        val samples = listOf(Sample(now - 2_000, true, 100, "HTTP 200"), Sample(now - 1_000, false, 300, "HTTP 503"))
        val runtime = MonitorRuntime(health = Health.DOWN, lastCode = 503, lastLatencyMs = 300, lastMessage = "HTTP 503", samples = samples)
        seed(NightbellSnapshot(listOf(Monitor("a", "Alpha", "https://a.invalid/")), mapOf("a" to runtime)))
        val activity = launch()
        // click takes the first clickable node whose texts contain "Down", here the card's health
        // label, and that opens the detail screen.
        activity.click("Down")
        val texts = activity.texts()
        // "100 ms" matches the latency of the only passing sample, not the failed 300 ms check.
        assertTrue(texts.toString(), texts.containsAll(listOf("https://a.invalid/", "503", "50.0%", "50.0% of 2 checks, day not fully covered", "100 ms", "Check now")))
    }

    @Test
    fun checkNowFromTheScreenStoresUpAndDownWithASampleEach() {
        LocalSite(200).use { up ->
            LocalSite(500).use { down ->
                seed(NightbellSnapshot(listOf(Monitor("up", "Up", up.url), Monitor("down", "Down", down.url))))
                val activity = launch()
                for (name in listOf("Up", "Down")) {
                    activity.click("Reorder $name")
                    // Until a check has run, the empty-history message stands in for the figures.
                    assertTrue("No checks recorded yet. Run one now to start the history." in activity.texts())
                    activity.click("Check now")
                    // Ids are the lowercased names, so the wait ends once the card just opened has
                    // stored exactly one sample.
                    awaitUntil { graph.store.currentSnapshot().runtimes[name.lowercase()]?.samples?.size == 1 }
                    // Going back returns to the dashboard, so the next pass of the loop can open
                    // the other card.
                    activity.onBackPressed()
                }
            }
        }
        val runtimes = graph.store.currentSnapshot().runtimes
        assertEquals(listOf(Health.UP, Health.DOWN), listOf("up", "down").map { runtimes.getValue(it).health })
        assertEquals(listOf(true, false), listOf("up", "down").map { runtimes.getValue(it).samples.single().ok })
    }
}
