/*
 * Opens the app through its launcher intent with seeded monitors, checks the dashboard text and
 * saves a screenshot. It then shows that a card's "Move down" accessibility action reorders the
 * stored monitors. NATIVE graphics mode makes draw produce real pixels at the fixed xhdpi window
 * size.
 */
package me.river.nightbell

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsActions
import java.io.File
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Monitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start (the README's start command saves its first screen) and the dashboard's reorder. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
class StartTest : AppTest() {
    @Test
    fun launcherOpensTheDashboardWithStoredMonitors() {
        seed(NightbellSnapshot(listOf(Monitor("a", "Status page", "https://status.invalid/"), Monitor("b", "API", "https://api.invalid/"))))
        val activity = launch()
        assertTrue(activity.texts().containsAll(listOf("Nightbell", "Status page", "API")))
        val screen = activity.window.decorView
        // The bitmap takes the laid-out size of the decor view, with full ARGB colour.
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        // The path is relative to the working directory. PNG is lossless, so the quality of 100
        // has no effect.
        File("target/dashboard.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun moveDownOnACardChangesTheStoredOrder() {
        seed(NightbellSnapshot(listOf(Monitor("a", "Alpha", "https://a.invalid/"), Monitor("b", "Beta", "https://b.invalid/"))))
        // The custom action is found by label on the card's reorder node and invoked directly.
        // Then idle lets the store update settle.
        launch().node("Reorder Alpha").config[SemanticsActions.CustomActions].single { it.label == "Move down" }.action()
        idle()
        assertEquals(listOf("b", "a"), graph.store.currentSnapshot().monitors.map { it.id })
    }
}
