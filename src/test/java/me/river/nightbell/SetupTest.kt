/*
 * Tests adding and editing monitors, once through the dashboard and form and once on
 * SetupViewModel directly. Going by these calls, the model's second argument names a monitor to
 * edit and its third names one to copy as a template. save reports through its Boolean whether the
 * form was stored.
 */
package me.river.nightbell

import kotlinx.coroutines.runBlocking
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.HeaderPair
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.ui.SetupViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SetupTest : AppTest() {
    private val first = Monitor("a", "Alpha", "https://a.invalid/", urgent = true)
    /**
     * A runtime that an edit must leave untouched.
     */
    private val ran = MonitorRuntime(lastCode = 200)

    @Test
    fun addingAMonitorFromTheDashboardStoresItLast() {
        seed(NightbellSnapshot(listOf(first)))
        val activity = launch()
        activity.click("Add monitor")
        activity.type("Name", "Shop")
        activity.type("URL", "https://shop.invalid/")
        activity.click("Save")
        // Saving returns to the dashboard, and the wait ends when the new card shows.
        awaitUntil { "Shop" in activity.texts() }
        // The new monitor goes after the seeded one.
        assertEquals(listOf("Alpha", "Shop"), graph.store.currentSnapshot().monitors.map { it.name })
    }

    @Test
    fun theModelRefusesBadFieldsKeepsAnEditsPlaceAndRuntimeAndPrefillsFromATemplate() {
        seed(NightbellSnapshot(listOf(first, first.copy(id = "b")), mapOf("a" to ran)))
        // A form without a URL fails to save and sets urlError.
        val refused = SetupViewModel(graph, null, null).apply { form = Monitor(name = "No URL") }
        assertFalse(runBlocking { refused.save() })
        assertTrue(refused.urlError)
        // A template copy gets a blank id and " copy" added to its name. Its other fields, urgent
        // among them, are kept.
        assertEquals(first.copy(id = "", name = "Alpha copy"), SetupViewModel(graph, null, "a").form)
        val edit = SetupViewModel(graph, "a", null)
        // A blank header pair sits beside a filled one, and only X-Key survives the save.
        edit.form = edit.form.copy(name = "Renamed", headers = listOf(HeaderPair(), HeaderPair("X-Key", "1")))
        assertTrue(runBlocking { edit.save() })
        val stored = graph.store.currentSnapshot()
        // The edit keeps "a" in first place.
        assertEquals(listOf("a", "b"), stored.monitors.map { it.id })
        assertEquals(listOf("Renamed", "X-Key"), stored.monitors[0].let { listOf(it.name, it.headers.single().name) })
        assertEquals(ran, stored.runtimes["a"])
    }
}
