/*
 * Covers backups and the settings screen. The view model's import refuses JSON that is not a
 * Nightbell backup and leaves the store as it was. An export followed by an import restores the
 * monitors with reset runtimes. Tapping settings rows stores each choice, and the preview plays
 * the chosen vibration on the shadow vibrator.
 */
package me.river.nightbell

import android.net.Uri
import android.os.Vibrator
import java.io.File
import kotlinx.coroutines.runBlocking
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Health
import me.river.nightbell.domain.Monitor
import me.river.nightbell.domain.MonitorRuntime
import me.river.nightbell.domain.Sample
import me.river.nightbell.domain.ThemeChoice
import me.river.nightbell.domain.VibrationStyle
import me.river.nightbell.ui.SettingsViewModel
import me.river.nightbell.ui.settings.ExportBackup
import me.river.nightbell.ui.settings.ImportBackup
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTest() {
    /**
     * Only "a" has a runtime, and its health and lastCheckedAt are live fields that an import must
     * reset.
     */
    private val stored = NightbellSnapshot(
        listOf(Monitor("a", "Alpha", "https://a.invalid/"), Monitor("b", "Beta", "https://b.invalid/")),
        mapOf("a" to MonitorRuntime(health = Health.DOWN, lastCheckedAt = 5, samples = listOf(Sample(5, false)))),
    )

    @Test
    fun aBackupRestoresTheMonitorsWithFreshRuntimesAndAnythingElseChangesNothing() {
        seed(stored)
        val settings = SettingsViewModel(graph)
        // import here takes a lambda that supplies the text: JSON with a monitors key but not in
        // backup shape.
        runBlocking { settings.import { """{"monitors": []}""" } }
        // The refusal leaves a message and a store equal to the seeded snapshot.
        assertEquals(listOf("Not a Nightbell backup", stored), listOf(settings.message, graph.store.currentSnapshot()))
        // The file starts filled with 9999 characters. The later import can only read a backup if
        // export replaced all of it.
        val backup = Uri.fromFile(File(graph.app.filesDir, "backup.json").apply { writeText("x".repeat(9999)) })
        runBlocking { settings.export(ExportBackup(graph.app, backup)) }
        // Empties the store, so anything that comes back can only come from the file.
        seed(NightbellSnapshot())
        runBlocking { settings.import(ImportBackup(graph.app, backup)) }
        assertEquals(stored.monitors, graph.store.currentSnapshot().monitors)
        // "a" keeps only its sample. "b" had no runtime and still has none.
        assertEquals(mapOf("a" to MonitorRuntime(samples = listOf(Sample(5, false)))), graph.store.currentSnapshot().runtimes)
    }

    @Test
    fun settingsScreenStoresChoicesAndPreviewsTheVibration() {
        val activity = launch()
        activity.click("Settings")
        activity.click("Strict foreground monitoring")
        activity.click("Dark")
        activity.click("Siren")
        activity.click("Preview")
        val settings = graph.store.currentSnapshot().settings
        assertEquals(listOf(true, ThemeChoice.DARK, VibrationStyle.SIREN), listOf(settings.strictForegroundMonitoring, settings.theme, settings.vibrationStyle))
        // Turning strict mode on shows a battery warning.
        assertTrue(activity.texts().any { it.startsWith("This costs real battery.") })
        // The shadow vibrator records the last pattern it was given, which must equal SIREN's
        // waveform.
        assertArrayEquals(VibrationStyle.SIREN.waveform, shadowOf(activity.getSystemService(Vibrator::class.java)).pattern)
    }
}
