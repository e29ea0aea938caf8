package me.river.nightbell.ui.settings

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Read the document at [uri] into a `String` on the IO dispatcher.
 */
internal class ImportBackup(
    private val context: Context,
    private val uri: Uri,
) : suspend () -> String {
    override suspend operator fun invoke(): String = withContext(Dispatchers.IO) {
        // A null stream throws IllegalStateException rather than yielding an empty document.
        val stream = context.contentResolver.openInputStream(uri)
            ?: error("no input stream for $uri")
        // Decodes as UTF-8, matching ExportBackup; malformed bytes become replacement characters.
        stream.use { it.readBytes().decodeToString() }
    }
}
