/*
 * Orders monitors by their runtime's urgentSinceAt, earliest first; monitors lacking a runtime
 * entry or an urgentSinceAt become Long.MAX_VALUE and sort last.
 */
package me.river.nightbell.data.work

import kotlin.comparisons.compareValues
import me.river.nightbell.data.NightbellSnapshot
import me.river.nightbell.domain.Monitor

internal class UrgentSinceComparator(private val snap: NightbellSnapshot) : Comparator<Monitor> {
    override fun compare(a: Monitor, b: Monitor): Int =
        compareValues(
            snap.runtimes[a.id]?.urgentSinceAt ?: Long.MAX_VALUE,
            snap.runtimes[b.id]?.urgentSinceAt ?: Long.MAX_VALUE,
        )
}
