/*
 * Downloads a monitor's site icon and re-encodes it as a PNG at a fixed path per monitor id; file
 * gives that same path to anyone reading the cache.
 */
package me.river.nightbell.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.net.URL
import me.river.nightbell.domain.Monitor

/** Each monitor's site icon, kept decoded as a PNG in the app's files dir. */
object Favicons {
    fun file(app: Context, monitorId: String) = File(app.filesDir, "favicons/$monitorId.png")

    /** Fetches the site's /favicon.ico again (blocking); false when there is no image to keep. */
    fun fetch(app: Context, monitor: Monitor): Boolean {
        // Resolving the absolute path "/favicon.ico" against the monitor URL drops the monitor's
        // own path, so a monitor on a deep path still asks the host's root. Any error, or an image
        // BitmapFactory cannot decode, yields false and writes nothing.
        val icon = runCatching { URL(URL(monitor.url), "/favicon.ico").openStream().use(BitmapFactory::decodeStream) }
            .getOrNull() ?: return false
        val file = file(app, monitor.id)
        file.parentFile?.mkdirs()
        file.outputStream().use { icon.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return true
    }
}
