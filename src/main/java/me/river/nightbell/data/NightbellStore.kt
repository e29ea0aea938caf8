/*
 * Keeps the snapshot in memory as a StateFlow and writes each change out as one whole JSON file.
 * Loading happens once, synchronously, when the store is built. After that every write goes
 * through update, whose mutex runs transforms one at a time.
 */
package me.river.nightbell.data

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import me.river.nightbell.domain.LegacyCrashRepair

/** The snapshot, kept as one JSON file; every load scrubs fabricated crash results. */
class NightbellStore(private val file: File) {
    private val json = Json { ignoreUnknownKeys = true }
    private val mutex = Mutex()
    private val state = MutableStateFlow(load())
    val snapshot: StateFlow<NightbellSnapshot> = state

    fun currentSnapshot(): NightbellSnapshot = state.value

    /** Applies [transform] to the snapshot at once, then writes it out. */
    suspend fun update(transform: (NightbellSnapshot) -> NightbellSnapshot) = mutex.withLock {
        // The transform sees the latest state under the lock, so two updates never start from the
        // same snapshot and neither loses the other's change.
        val next = transform(state.value)
        state.value = next
        withContext(Dispatchers.IO) { file.writeText(json.encodeToString(NightbellSnapshot.serializer(), next)) }
    }

    private fun load(): NightbellSnapshot {
        // A corrupt file throws here, while the store is being constructed.
        val stored = if (file.exists()) json.decodeFromString(NightbellSnapshot.serializer(), file.readText()) else NightbellSnapshot()
        return stored.copy(runtimes = LegacyCrashRepair.scrub(stored.runtimes))
    }
}
