/*
 * Holds the single Graph that the Application installs at startup. require hands it to services,
 * jobs and screens, and throws IllegalStateException if install has not run.
 */
package me.river.nightbell.data

import android.content.Context
import java.io.File
import kotlinx.coroutines.MainScope

/** The app's one object graph, built by the Application at start. */
object Nightbell {
    private var graph: Graph? = null

    fun install(app: Context): Graph = Graph(app.applicationContext).also { graph = it }

    fun require(): Graph = checkNotNull(graph) { "Nightbell.install was not called" }

    class Graph(val app: Context) {
        val store = NightbellStore(File(app.filesDir, "nightbell.json"))

        /** For work that outlives the screen that starts it. */
        val scope = MainScope()
    }
}
