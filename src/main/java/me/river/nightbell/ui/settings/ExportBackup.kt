package me.river.nightbell.ui.settings

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Write a backup document to [uri] as UTF-8 on the IO dispatcher, replacing what it held.
 * The output stream is closed after the write.
 */
internal class ExportBackup(
    private val context: Context,
    private val uri: Uri,
) : suspend (String) -> Unit {
    override suspend operator fun invoke(document: String) = withContext(Dispatchers.IO) {
        // A null stream throws IllegalStateException, so a missing target never passes as a
        // finished export.
        val stream = context.contentResolver.openOutputStream(uri, "wt")
            ?: error("no output stream for $uri")
        // The stream is closed even if the write throws.
        stream.use { it.write(document.toByteArray(Charsets.UTF_8)) }
    }
}
