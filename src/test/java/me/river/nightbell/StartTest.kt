package me.river.nightbell

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Monitor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start command: launches the app as the launcher would and saves its first screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp-xhdpi")
class StartTest : AppTest() {
    @Test
    fun launcherOpensTheDashboardWithStoredMonitors() {
        seed(NightbellSnapshot(listOf(Monitor("a", "Status page", "https://status.invalid/"), Monitor("b", "API", "https://api.invalid/"))))
        val activity = launch()
        assertTrue(activity.texts().containsAll(listOf("Nightbell", "Status page", "API")))
        val screen = activity.window.decorView
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/dashboard.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
