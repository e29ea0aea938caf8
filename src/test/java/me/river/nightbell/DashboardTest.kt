package me.river.nightbell

import androidx.compose.ui.semantics.SemanticsActions
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Health
import me.river.nightbell.domain.Monitor
import me.river.nightbell.ui.DetailViewModel
import org.junit.Assert.assertEquals
import org.junit.Test

class DashboardTest : AppTest() {
    @Test
    fun checkNowStoresUpAndDownWithASampleEach() {
        LocalSite(200).use { up ->
            LocalSite(500).use { down ->
                seed(NightbellSnapshot(listOf(Monitor("up", "Up", up.url), Monitor("down", "Down", down.url))))
                DetailViewModel(graph, "up").checkNow()
                DetailViewModel(graph, "down").checkNow()
                awaitUntil { graph.store.currentSnapshot().runtimes.size == 2 }
            }
        }
        val runtimes = graph.store.currentSnapshot().runtimes
        assertEquals(Health.UP, runtimes.getValue("up").health)
        assertEquals(Health.DOWN, runtimes.getValue("down").health)
        assertEquals(listOf(true, false), listOf("up", "down").map { runtimes.getValue(it).samples.single().ok })
        assertEquals(500, runtimes.getValue("down").lastCode)
    }

    @Test
    fun moveDownOnACardChangesTheStoredOrder() {
        seed(NightbellSnapshot(listOf(Monitor("a", "Alpha", "https://a.invalid/"), Monitor("b", "Beta", "https://b.invalid/"))))
        val activity = launch()
        activity.node("Reorder Alpha").config[SemanticsActions.CustomActions].single { it.label == "Move down" }.action()
        idle()
        assertEquals(listOf("b", "a"), graph.store.currentSnapshot().monitors.map { it.id })
    }
}
